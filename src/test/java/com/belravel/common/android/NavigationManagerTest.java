package com.belravel.common.android;

import android.app.Activity;
import android.content.Intent;

import com.belravel.common.android.activity.NavigationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationManagerTest {

	/** Screens of earlier tests in this JVM may still be on the static stack. */
	@Before
	public void emptyStack() {
		// The loop ends only because removeActivity takes the top screen off the stack. Otherwise
		// getTopActivity would keep returning the same screen.
		while (NavigationManager.getTopActivity() != null)
			NavigationManager.removeActivity(NavigationManager.getTopActivity());
	}

	private Activity open() {
		// setup() takes the activity through create, start and resume, so it is already live when
		// it joins the stack.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationManager.addActivity(a);
		return a;
	}

	/** Back finishes the top screen; menu navigation unwinds to the root or the second screen. */
	@Test
	public void backAndMenuNavigationUnwindTheStack() {
		Activity root = open();
		// The root is pushed before it is marked as root, so it is also the bottom of the stack
		// that popToSecondActivity and popToRoot unwind towards.
		NavigationManager.setRootActivity(root);
		Activity second = open();
		Activity third = open();

		NavigationManager.popActivity();
		assertTrue(third.isFinishing());
		assertSame(second, NavigationManager.getTopActivity());

		Activity fourth = open();
		Activity fifth = open();
		// The stack is root, second, fourth, fifth here. Unwinding to the second screen finishes
		// only the two above it.
		NavigationManager.popToSecondActivity();
		assertTrue(fourth.isFinishing() && fifth.isFinishing());
		assertFalse(second.isFinishing());

		// replacing the top screen starts the new one and finishes the old, but never the root
		Intent next = new Intent(RuntimeEnvironment.getApplication(), Activity.class);
		NavigationManager.replaceTopActivity(second, next);
		assertTrue(second.isFinishing());
		assertEquals(next, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		NavigationManager.replaceTopActivity(root, next);
		assertFalse(root.isFinishing());

		Activity sixth = open();
		NavigationManager.popToRoot();
		assertTrue(sixth.isFinishing());
		assertSame(root, NavigationManager.getTopActivity());

		// back on the root leaves the app
		NavigationManager.popActivity();
		assertTrue(root.isFinishing());
		// Once the root is popped, the manager holds no root at all.
		assertNull(NavigationManager.getRootActivity());
	}
}
