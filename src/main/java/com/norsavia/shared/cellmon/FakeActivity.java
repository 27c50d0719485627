package com.norsavia.shared.cellmon;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started over the in-call screen of a blocked call, so that the call screen leaves the front;
 * it closes at once.
 */
public class FakeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
