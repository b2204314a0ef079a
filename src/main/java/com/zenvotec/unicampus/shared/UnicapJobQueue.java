/*
 * A first-in, first-out queue of job strings in which every method locks the same list, so several
 * threads can add, take, count or remove jobs at once.
 */
package com.zenvotec.unicampus.shared;

import java.util.LinkedList;

class UnicapJobQueue  
{
	private final LinkedList<String> jobs = new LinkedList<String>();

	public void putJob(String job) 
	{
		synchronized (jobs) 
		{
			jobs.addLast(job);
		}
	}

	public String getJob() 
	{
		synchronized (jobs) 
		{
			if (jobs.size() > 0) 
			{
				return jobs.removeFirst();
			}
		}
		// Reached only when the queue is empty, so null means there is no job.
		return null;
	}

	public int pendingJobs() 
	{
		synchronized (jobs) 
		{
			return jobs.size();
		}
	}

	public void removeJob(String job) 
	{
		synchronized (jobs) 
		{
			jobs.remove(job);
		}
	}
}
