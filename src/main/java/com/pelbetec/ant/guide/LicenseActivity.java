/*
 * Shows one of two bundled asset text files on a titled screen, choosing the software license or
 * the privacy text from an int extra. The chosen file is read line by line into one string; a file
 * that cannot be opened gives empty text and a read error gives the text read so far, with no
 * exception reaching the screen.
 */
package com.pelbetec.ant.guide;

import android.os.Bundle;
import android.widget.TextView;

import com.pelbetec.ant.R;
import com.pelbetec.ant.activity.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseActivity  extends BaseActivity {
	
	public final static int LICENSE_SOFTWARE = 1;
	public final static int LICENSE_PRIVACY = 2;
	public final static String LICENSE_EXTRA_FLAGS = "extra_string";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_licese_layout);
		initView();
		
		showBackButton();
	}
	
	private void initView(){
		// With no extra the software license is shown; any value other than LICENSE_SOFTWARE, not
		// only LICENSE_PRIVACY, shows the privacy text.
		int licese_type = getIntent().getIntExtra(LICENSE_EXTRA_FLAGS, LICENSE_SOFTWARE);
		if(licese_type == LICENSE_SOFTWARE){
			showTitle(getString(R.string.activity_license_title));
			TextView tx = (TextView) findViewById(R.id.activity_license_content_tx);
			tx.setText(getLicenseContent());          
		}else{
			showTitle(getString(R.string.activity_privacy_license_title));
			TextView tx = (TextView) findViewById(R.id.activity_license_content_tx);
			tx.setText(getPrivacyContext());            
		}
	}
	
	private String getLicenseContent(){
		String s = "";
		try 
		{
			// If the asset cannot be opened the IOException is swallowed and the screen shows an
			// empty string.
			s = convertStreamToString(getAssets().open("License.txt"));
		} 
		catch (IOException e)
		{
		}
		
		return s;
	}
	
	private String getPrivacyContext(){
		String s = "";
		try 
		{
			s = convertStreamToString(getAssets().open("PrivacyLicense.txt"));
		} 
		catch (IOException e)
		{
		}
		
		return s;
	}

	private String convertStreamToString(InputStream is)
	{
		if (is == null)
		{
			return "";
		}
		
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            // Every line gets "\r\n" appended, the last one included, so any line endings in
	            // the file come out as CRLF; reading uses the platform default charset.
	            sb.append(line + "\r\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            // Closing in finally runs after both a full read and a failed one, and the text
	            // collected so far is still returned.
	            is.close();
	        } catch (IOException e) {
	        }
	    }
	    return sb.toString();
	}
}
