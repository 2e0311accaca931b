/*
 * Robolectric tests open a TermsNative session on a MainActivity, answer its age dialog and check
 * both the listener calls in Runtime.calls and the document URLs the session exposes. setUp clears
 * the record before and after building the activity and removes every observer of the shared
 * TermsActivityObservable, so no earlier session can react. open passes an integer level as the
 * fifth argument. answer asks for the dialog on the UI thread, builds a TermsDialogActivity from
 * the Intent that was started, types an age and presses the positive button. Once a session closes
 * it stops observing, which the tests check with countObservers.
 */
package com.velteno.termsnativeplugin;

import static mono.android.RecordedCalls.methods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.velteno.libterms.ui.TermsActivityObservable;
import com.velteno.libterms.ui.TermsDialogActivity;
import elrinor.MainActivity;
import java.util.List;
import mono.android.Runtime;
import norvodex.services.TermsAndroid_Listener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsNativeTest {
  private static final String TYPE = "NorvoDex.Services.TermsAndroid/Listener, NorvoDex.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null";
  private MainActivity activity;
  private final TermsNative terms = new TermsNative();

  @Before
  public void setUp() {
    Runtime.calls.clear();
    // The observable is a shared instance; a session left from an earlier test would otherwise
    // receive this test's answers.
    TermsActivityObservable.getInstance().deleteObservers();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Drops the calls recorded while building the activity.
    Runtime.calls.clear();
  }

  private void open(int level) throws Throwable {
    terms.initialiseTermsSessionOnUIThread(activity, new TermsAndroid_Listener(), false, false, level, activity.getPackageName());
  }

  /** Shows the dialog and gives it an age; returns the dialog. */
  private TermsDialogActivity answer(String age) {
    terms.showTermsUIOnUIThread();
    shadowOf(Looper.getMainLooper()).idle();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    // The started Intent is only recorded, so the dialog activity is built from it by hand.
    TermsDialogActivity dialog = Robolectric.buildActivity(TermsDialogActivity.class, intent).setup().get();
    ((EditText) dialog.findViewById(android.R.id.edit)).setText(age);
    dialog.findViewById(android.R.id.button1).performClick();
    return dialog;
  }

  @Test
  public void ageGivenOnTheDialogReachesTheManagedSide() throws Throwable {
    open(0);
    // Opening at level 0 asks the listener to show the pending dialog.
    assertEquals(List.of("onAgeVerificationPendingDialogDisplay"), methods(TYPE));
    assertNotNull(terms.urlForEULA());

    TermsDialogActivity dialog = answer("13");
    Intent started = dialog.getIntent();
    assertEquals(TermsDialogActivity.class.getName(), started.getComponent().getClassName());
    // The dialog is started without history.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    assertTrue(dialog.isFinishing());
    assertEquals(List.of("onAgeVerificationPendingDialogDisplay", "onAgeVerificationCriteriaMet"), methods(TYPE));
    // Once the criteria are met the session closes, so its URLs read null and it no longer
    // observes.
    assertNull(terms.urlForEULA());
    assertEquals(0, TermsActivityObservable.getInstance().countObservers());
  }

  @Test
  public void badAgesAreRefusedAndAYoungAgeIsNotMetAndKept() throws Throwable {
    open(2);
    // An empty or non-numeric age sets an error on the field and keeps the dialog open.
    for (String bad : new String[] {"", "ten"}) {
      TermsDialogActivity dialog = answer(bad);
      assertFalse(dialog.isFinishing());
      assertNotNull(((EditText) dialog.findViewById(android.R.id.edit)).getError());
    }
    // At level 2 an age of 17 does not meet the criteria, but it is kept, and reopening at level 1
    // judges it as met at once.
    assertTrue(answer("17").isFinishing());
    assertEquals(List.of("onAgeVerificationPendingDialogDisplay", "onAgeVerificationCriteriaNotMet"), methods(TYPE));
    assertNull(terms.urlForTOS());

    // the kept age is judged at once: the session closes while it opens
    Runtime.calls.clear();
    open(1);
    assertEquals(List.of("onAgeVerificationCriteriaMet"), methods(TYPE));
    assertNull(terms.urlForTOS());
    assertEquals(0, TermsActivityObservable.getInstance().countObservers());
  }

  @Test
  public void documentsWhileOpenAndClose() throws Throwable {
    assertNull(terms.urlForPrivacyPolicy());
    // Levels 0 to 2 are used in these tests; level 3 throws instead of opening.
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> open(3));
    open(1);
    assertEquals("https://www.example.com/norvodex/eula", terms.urlForEULA());
    assertEquals("https://www.example.com/norvodex/terms", terms.urlForTOS());
    assertEquals("https://www.example.com/norvodex/privacy", terms.urlForPrivacyPolicy());

    terms.closeTermsSessionOnUIThread();
    // A second close changes nothing and throws nothing.
    terms.closeTermsSessionOnUIThread();
    assertNull(terms.urlForEULA());
    assertNull(terms.urlForPrivacyPolicy());
    assertEquals(0, TermsActivityObservable.getInstance().countObservers());
    assertEquals(List.of("onAgeVerificationPendingDialogDisplay"), methods(TYPE));
  }
}
