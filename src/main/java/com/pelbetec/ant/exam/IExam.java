/*
 * Controls an exam's lifecycle: start it with a callback and count, then stop, pause or resume it.
 */
package com.pelbetec.ant.exam;

public interface IExam {

	public void startExam(IExamCallback callback, int count);
	
	public void stopExam();
	
	public void pauseExam();
	
	public void resumeExam();
}
