package com.zenvotec.unicampus.shared;

import android.content.Context;

import com.zenvotec.unicampus.accordo.MessengerService;

// Owns MessengerService's background worker (WorkerThreadUnicap), which tells the server which stop
// the bus is at (SendNotificationByLocation); setEvent() wakes it at once
public class UnicampusJobManager {
	/**
	 * volatile so the write from stopJobs is seen by another thread without locking.
	 */
	volatile boolean bStopRunning = false;
	UnicapSemaphore unicapSemaphore = new UnicapSemaphore();
	String m_strUrl;
	KYCWSClient m_client;
	AppSettings m_appSettings;
	MessengerService dad;
	WorkerThreadUnicap workerUnicap;

	public UnicampusJobManager(MessengerService dad) {
		this.dad = dad;
	}

	/**
	 * Each call makes a new worker; the URL is read from the settings only here.
	 */
	public void startWorkerThread(Context context) {
		m_appSettings = new AppSettings(context);
		m_strUrl = m_appSettings.getAppSetting("SettingURL");
		m_client = new KYCWSClient(m_strUrl);
		workerUnicap = new WorkerThreadUnicap(this);
		workerUnicap.start();
	}

	public void startJob() {
		unicapSemaphore.setEvent();
	}

	public void setEvent() {
		unicapSemaphore.setEvent();
	}

	public void stopJobs() {
		bStopRunning = true;
		// The event comes after the flag, so a thread woken by it already sees the flag true.
		unicapSemaphore.setEvent();
	}
}
