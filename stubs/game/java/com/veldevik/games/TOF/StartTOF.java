/*
 * The start: plays the native game and the device around TOF under Robolectric.
 * Run as `mvn test -Dtest=StartTOF -Dcalls=FILE` (README: the calls-file format); without
 * -Dcalls it runs stubs/game/calls-example.txt. After each line it lets the app settle and prints
 * what the line brought: native calls (ShadowTOF), toasts, dialogs and activities started.
 * FacebookActivity, started for a result, is run with TOF's intent and its result handed back;
 * any other screen started for a result is answered RESULT_OK with no data.
 * Tests drive TOF through the same static methods.
 */
package com.veldevik.games.TOF;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.facebook.Session;
import com.veldevik.games.TOF.manager.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTOF {
	public static ActivityController<TOF> tof;
	/** Every activity started since launch, in order (requestCode -1 when not for a result). */
	public static final List<IntentForResult> started = new ArrayList<IntentForResult>();
	private static int toastsSeen;
	private static int dialogsSeen;

	@Test
	public void run() throws Exception {
		String file = System.getProperty("calls", "stubs/game/calls-example.txt");
		boolean launched = false;
		for (String raw : Files.readAllLines(Paths.get(file))) {
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			System.out.println("> " + line);
			if (f[0].equals("account")) {
				addAccount(f[1], f[2]);
			} else if (f[0].equals("installed")) {
				install(f[1]);
			} else if (f[0].equals("running")) {
				running(f[1]);
			} else {
				if (!launched) {
					launch();
					launched = true;
				}
				if (f[0].equals("pause")) {
					tof.pause();
				} else if (f[0].equals("resume")) {
					tof.resume();
				} else {
					call(f);
				}
				step();
			}
		}
	}

	private static void call(String[] f) throws Exception {
		for (Method m : TOF.class.getMethods()) {
			if (!m.getName().equals(f[0]) || m.getParameterCount() != f.length - 1) {
				continue;
			}
			Object[] args = new Object[f.length - 1];
			Class<?>[] types = m.getParameterTypes();
			for (int i = 0; i < args.length; i++) {
				String v = f[i + 1];
				args[i] = types[i] == int.class ? (Object) Integer.parseInt(v)
						: types[i] == boolean.class ? (Object) Boolean.parseBoolean(v) : v;
			}
			Object result = m.invoke(null, args);
			if (m.getReturnType() != void.class) {
				System.out.println("  returned " + result);
			}
			return;
		}
		throw new IllegalArgumentException("TOF has no public static method " + f[0] + " with " + (f.length - 1) + " arguments");
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void addAccount(String type, String name) {
		shadowOf(AccountManager.get(app())).addAccount(new Account(name, type));
	}

	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	public static void running(String processName) {
		ActivityManager manager = (ActivityManager) app().getSystemService(Application.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>(
				manager.getRunningAppProcesses());
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = processName;
		list.add(info);
		shadowOf(manager).setProcesses(list);
	}

	/**
	 * A new process of the game: TOF's and the Facebook session's statics as a fresh start finds
	 * them, then TOF created, started and resumed.
	 */
	public static TOF launch() throws Exception {
		setStatic(TOF.class, "mIsDisapprovalPackage", false);
		setStatic(Session.class, "sActiveSession", null);
		ShadowTOF.calls.clear();
		started.clear();
		toastsSeen = 0;
		dialogsSeen = 0;
		tof = Robolectric.buildActivity(TOF.class).setup();
		step();
		return tof.get();
	}

	public static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Lets the app settle, prints what came of it and answers the screens started for a result,
	 * until nothing more is started.
	 */
	public static void step() {
		for (int round = 0; round < 10; round++) {
			settle();
			report();
			// Robolectric hands the started activities back newest first.
			List<IntentForResult> batch = new ArrayList<IntentForResult>();
			IntentForResult newest;
			while ((newest = shadowOf(app()).getNextStartedActivityForResult()) != null) {
				batch.add(0, newest);
			}
			started.addAll(batch);
			for (IntentForResult next : batch) {
				Intent intent = next.intent;
				System.out.println("  activity " + intent.getAction() + " " + intent.getDataString() + " "
						+ intent.getComponent() + " " + intent.getExtras()
						+ (next.requestCode >= 0 ? " for result " + next.requestCode : ""));
				if (next.requestCode < 0) {
					continue;
				}
				int resultCode = Activity.RESULT_OK;
				Intent data = null;
				if (intent.getComponent() != null
						&& intent.getComponent().getClassName().equals(FacebookActivity.class.getName())) {
					FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class, intent).setup().get();
					settle();
					resultCode = shadowOf(fb).getResultCode();
					data = shadowOf(fb).getResultIntent();
				}
				System.out.println("  result " + resultCode + " " + (data == null ? "" : data.getExtras()));
				shadowOf(tof.get()).receiveResult(intent, resultCode, data);
			}
			if (batch.isEmpty()) {
				return;
			}
		}
	}

	/** Runs the main looper and waits (a few seconds at most) for the AsyncTask work queued so far. */
	public static void settle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			boolean drained;
			try {
				drained = done.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				drained = false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (!drained) {
				return;
			}
		}
	}

	private static void report() {
		List<Toast> toasts = shadowOf(app()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			try {
				Field text = ShadowToast.class.getDeclaredField("text");
				text.setAccessible(true);
				System.out.println("  toast " + text.get(Shadow.extract(toasts.get(toastsSeen))));
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			Dialog dialog = dialogs.get(dialogsSeen);
			if (dialog instanceof AlertDialog) {
				AlertDialog alert = (AlertDialog) dialog;
				System.out.println("  dialog \"" + shadowOf(alert).getMessage() + "\" ["
						+ alert.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
			} else {
				System.out.println("  dialog web view " + loadedUrl(dialog));
			}
		}
	}

	/** The url last loaded into the WebView that a dialog shows, or null. */
	public static String loadedUrl(Dialog dialog) {
		ViewGroup content = dialog.findViewById(android.R.id.content);
		if (content == null || !(content.getChildAt(0) instanceof WebView)) {
			return null;
		}
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}
}
