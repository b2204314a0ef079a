/*
 * A one-shot event flag: setEvent raises it and wakes one waiting thread, and both wait methods
 * clear it when they return, so one signal releases one wait.
 */
package com.zenvotec.unicampus.shared;

class UnicapSemaphore 
{
	private boolean signal = false;
	public synchronized void setEvent() 
	{
		this.signal=true;
		this.notify();
	}
	public synchronized void resetEvent() 
	{
		this.signal=false;
	}
	public void waitEvent() throws InterruptedException 
	{
		synchronized(this) 
		{
			try 
			{
				while (!signal) 
				{
					wait();
				}
			} 
			catch (Exception ex) 
			{}
			finally 
			{
				this.signal = false;
			}
		}
	}
	public synchronized void waitEventForTime(long time)throws InterruptedException 
	{
		try 
		{
			// If the flag is already set, this returns at once; otherwise it waits up to time
			// milliseconds or until notified.
			if(!signal) 
			{
				this.wait(time);
			}
			
		} 
		catch (Exception ex) 
		{}
		finally 
		{
			this.signal = false;
		}
	}
}
