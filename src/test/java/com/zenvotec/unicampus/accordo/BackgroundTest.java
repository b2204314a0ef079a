package com.zenvotec.unicampus.accordo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Environment;

import com.zenvotec.unicampus.App;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.ServiceHandler;

/** The jobs that run with no screen: the location-notice service, the daily alarm, the audit log. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	Application m_app;
	ServiceController<MessengerService> m_host;

	@Before
	public void begin() throws Exception {
		App.begin();
		m_app = RuntimeEnvironment.getApplication();
		shadowOf(TransportTest.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void end() throws Exception {
		if (m_host != null)
			stopService();
		new ServiceHandler().putHandler(null);
	}

	/** A partner-39 user who logged in before starts the app: SingleLogin starts and binds MessengerService
	 *  (the host makes the service and hands its binder to the connection); then the network comes up. */
	MessengerService startService() throws Exception {
		m_app.getSharedPreferences("AppSettings", 0).edit().putString("IS_LOGIN", "true").putString("PartnerID", "39")
				.putString("MODULE", "6").putString("USERNAME", "GVT001").commit();
		m_host = Robolectric.buildService(MessengerService.class).create();
		shadowOf(m_app).setComponentNameAndServiceForBindService(new ComponentName(m_app, MessengerService.class), m_host.get().onBind(null));
		App.click(App.launch(), "Skip");
		App.next();
		assertEquals(MessengerService.class.getName(), shadowOf(m_app).getNextStartedService().getComponent().getClassName());
		m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		App.settle();
		return m_host.get();
	}

	/** The service ends (onDestroy) and so does its worker. */
	void stopService() throws Exception {
		Thread worker = worker();
		m_host.destroy();
		m_host = null;
		worker.join(10000);
		assertFalse(worker.isAlive());
	}

	/** The service's worker thread (WorkerThreadUnicap). */
	static Thread worker() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getSimpleName().equals("WorkerThreadUnicap") && t.isAlive())
				return t;
		return null;
	}

	/** Waits (at most 10 s) until the worker is in that state: TIMED_WAITING for its 2 minutes, WAITING until woken. */
	static void awaitWorker(Thread.State state) throws Exception {
		await(() -> worker().getState() == state);
	}

	static void await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	@Test
	public void thePartner39ServiceNotifiesTheStopTheBusReachesUntilLogoutAndEndsWithTheService() throws Exception {
		startService();
		// logged in and online, but no stop yet (registering cleared it): it sends nothing and waits its 2 minutes
		awaitWorker(Thread.State.TIMED_WAITING);
		// the driver's map hands the route's stops to the service, whose GPSTracker follows the bus
		Activity map = App.start(new Intent(m_app, DirectionMap.class));
		TransportTest.tapRow("Route 3 - Koramangala");
		App.click(map, "Start");
		TransportTest.gps(12.945, 77.626);
		await(() -> TransportTest.notified("302").size() == 2);
		assertEquals(Arrays.asList("GV13102", "GV14101"), TransportTest.notified("302"));
		awaitWorker(Thread.State.TIMED_WAITING);
		assertEquals(Collections.emptyList(), TransportTest.notified("301"));

		App.tap(map, "menu");
		App.click(map, "Logout");
		// logged out: the next stop wakes it, and it sends nothing and waits until woken
		TransportTest.gps(12.9348, 77.6189);
		awaitWorker(Thread.State.WAITING);
		assertEquals(Collections.emptyList(), TransportTest.notified("301"));
		stopService();
		// the service's GPSTracker ends with it: the map's own, which watches no stops, is the one left
		for (LocationListener l : shadowOf(TransportTest.locationManager()).getLocationUpdateListeners())
			assertFalse(((GPSTracker) l).m_bWatchStops);
	}

	@Test
	public void theWorkerWaitsWhileOfflineAndGoesOnWhenTheNetworkComesBack() throws Exception {
		MessengerService service = startService();
		ConnectivityManager cm = (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		App.settle();
		// offline, a stop saved (as GPSTracker does) and a wake-up send nothing
		new AppSettings(m_app).setAppSetting("RouteId", "4");
		new AppSettings(m_app).setAppSetting("LocationId", "402");
		service.unicapJobManager.setEvent();
		awaitWorker(Thread.State.WAITING);
		assertEquals(Collections.emptyList(), TransportTest.notified("402"));

		// back online, the connectivity receiver wakes it
		shadowOf(cm).setActiveNetworkInfo(online);
		m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		App.settle();
		await(() -> TransportTest.notified("402").size() == 1);
		assertEquals(Arrays.asList("GV13201"), TransportTest.notified("402"));
	}

	@Test
	public void bootSetsADailyAlarmWhichSavesTheDayItFires() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
		Calendar today = Calendar.getInstance();
		m_app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		App.settle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar tomorrow = (Calendar) today.clone();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(day.format(tomorrow.getTime()), day.format(alarm.getTriggerAtMs()));
		// saved the day before, the alarm fires
		new AppSettings(m_app).setAppSetting("UPDATE_DATE", "01/01/2020");
		alarms.fireAlarm(alarm);
		App.settle();
		assertEquals(day.format(today.getTime()), new AppSettings(m_app).getAppSetting("UPDATE_DATE"));
	}

	@Test
	public void eachStartBeginsTheAuditLogOnExternalStorageAndTheAppAppendsItsLines() throws Exception {
		File log = new File(Environment.getExternalStorageDirectory(), "Unicampus/AuditLog.txt");
		App.login("9000000005");
		List<String> lines = Files.readAllLines(log.toPath());
		assertTrue(lines.get(0), lines.get(0).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d~GVD001~:TransportDriver"
				+ "~:Getting data from server : ~: Location Updated : \\{.*Route 3 - Koramangala.*"));
		App.launch();
		assertEquals(0, log.length());
	}
}
