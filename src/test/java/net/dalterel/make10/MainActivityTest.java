/*
 * Drives MainActivity under Robolectric through a whole round: launch, the start dialog, tile taps
 * composing an equation, OK judging it, the three-minute countdown, game over and the stored best
 * score. Each test gets a fresh activity from launch, which also drains background database work.
 * Taps are real touch events followed by idling the main looper, and the clock only moves when a
 * test idles, so countdown ticks and verdict clearing happen exactly then. Dialog checks read
 * whatever dialog was created last.
 */
package net.dalterel.make10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Kept after launch so tests can drive pause, stop and destroy on the same activity.
   */
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  // Launches as Android does and lets the first database task finish.
  private void launch() throws Exception {
    // setup() runs create, start, post-create and resume and makes the window visible, so the
    // start dialog and banner exist on return.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    finishTasks();
  }

  private void launchAndStart() throws Exception {
    launch();
    tap(dialogView(R.id.start_btn));
  }

  // Runs queued AsyncTasks to the end, then their results on the main looper.
  private void finishTasks() throws Exception {
    FutureTask<Void> marker = new FutureTask<Void>(() -> null);
    // The serial executor runs one task at a time in queue order, so once this marker has run,
    // every AsyncTask queued before it has finished its background work; the ten-second limit
    // fails the test instead of hanging.
    AsyncTask.SERIAL_EXECUTOR.execute(marker);
    marker.get(10, TimeUnit.SECONDS);
    // Those tasks deliver their results through the main looper, so they land only once it is
    // idled.
    idle(Duration.ZERO);
  }

  private void idle(Duration time) {
    // Moves the paused looper's clock forward by the given time and runs every message due by
    // then.
    shadowOf(Looper.getMainLooper()).idleFor(time);
  }

  // A touch, so a tile that is no longer clickable doesn't answer.
  private void tap(View view) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    // Idling after each tap lets anything the click handler posts run before the next tap.
    idle(Duration.ZERO);
  }

  private void tap(int... ids) {
    // Taps in the given order, each fully processed, so a sequence acts like separate presses.
    for(int id : ids) {
      tap(activity.findViewById(id));
    }
  }

  private View dialogView(int id) {
    // Returns the most recently created dialog even after it is dismissed, which lets tests check
    // isShowing on it.
    return ShadowDialog.getLatestDialog().findViewById(id);
  }

  private String text(int id) {
    return ((TextView)activity.findViewById(id)).getText().toString();
  }

  private String dialogText(int id) {
    return ((TextView)dialogView(id)).getText().toString();
  }

  private void setDigits(int a, int b, int c, int d) {
    int[] ids = { R.id.num1_view, R.id.num2_view, R.id.num3_view, R.id.num4_view };
    int[] digits = { a, b, c, d };
    // Overwrites only the labels; the tests rely on OK reading the puzzle back from them, as
    // solveOne's RIGHT verdict on 2, 3, 4, 4 shows.
    for(int i = 0; i < 4; i++) {
      ((TextView)activity.findViewById(ids[i])).setText(String.valueOf(digits[i]));
    }
  }

  private int[] digits() {
    // Throws NumberFormatException if a label holds anything but an integer.
    return new int[] { Integer.parseInt(text(R.id.num1_view)), Integer.parseInt(text(R.id.num2_view)),
        Integer.parseInt(text(R.id.num3_view)), Integer.parseInt(text(R.id.num4_view)) };
  }

  private int tileColor(int id) {
    // Fails with ClassCastException unless the tile background is a plain colour drawable.
    return ((ColorDrawable)activity.findViewById(id).getBackground()).getColor();
  }

  // Solves 2+3×4-4 on tiles set to 2, 3, 4, 4.
  private void solveOne() {
    setDigits(2, 3, 4, 4);
    // Multiplication first gives 2+12-4 = 10, so OK scores this as right.
    tap(R.id.num1_lay, R.id.plus_lay, R.id.num2_lay, R.id.mul_lay, R.id.num3_lay,
        R.id.min_lay, R.id.num4_lay, R.id.ok_lay);
  }

  private int storedBest() {
    Cursor c = new MySQLiteOpenHelper(activity).getReadableDatabase()
        .rawQuery("SELECT user, best_ques FROM best_data", null);
    // Exactly one row, for user 1, must exist; a second insert would fail these checks.
    assertEquals(1, c.getCount());
    c.moveToFirst();
    assertEquals(1, c.getInt(0));
    return c.getInt(1);
  }

  @Test
  public void launchShowsPuzzleLabelsStartDialogAndBanner() throws Exception {
    launch();
    for(int digit : digits()) {
      assertTrue(digit >= 0 && digit <= 9);
    }
    assertEquals("TIME LIMIT 3:00", text(R.id.timer_view));
    assertEquals("QUES 1", text(R.id.ques_view));
    assertEquals("BEST 0", text(R.id.best_view));
    assertFalse(activity.getSupportActionBar().isShowing());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals("BEST 0", dialogText(R.id.d_best));
    assertEquals("TIME LIMIT 3:00", dialogText(R.id.d_time_limit));
    assertEquals("START", dialogText(R.id.start_btn));
    LinearLayout ad_lay = (LinearLayout)activity.findViewById(R.id.ad_lay);
    assertTrue(ad_lay.getChildAt(0) instanceof AdView);
  }

  @Test
  public void startClosesDialogAndCountsDown() throws Exception {
    launchAndStart();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    // The label shows whole seconds left, so 2:55 stands from 175.999 s down to 175 s
    idle(Duration.ofMillis(4500));
    // 4.5 s after START leaves 175.5 s, shown as 2:55.
    assertEquals("TIME LIMIT 2:55", text(R.id.timer_view));
  }

  @Test
  public void composeAlternatesDigitsAndOperatorsAndGreysUsedTiles() throws Exception {
    launchAndStart();
    setDigits(3, 7, 1, 5);
    // An operator before any digit is ignored.
    tap(R.id.plus_lay);
    assertEquals("", text(R.id.equation));
    // After 3 the second digit is ignored, and after + the × is ignored, so digits and operators
    // strictly alternate.
    tap(R.id.num1_lay, R.id.num2_lay, R.id.plus_lay, R.id.mul_lay);
    assertEquals("3+", text(R.id.equation));
    assertEquals(0xFFCCCCCC, tileColor(R.id.num1_lay));
    // Reusing a greyed tile adds nothing, even where a digit is expected.
    tap(R.id.num1_lay);
    assertEquals("3+", text(R.id.equation));
    // With all four digits placed, the trailing minus is not appended.
    tap(R.id.num2_lay, R.id.mul_lay, R.id.num3_lay, R.id.div_lay, R.id.num4_lay, R.id.min_lay);
    assertEquals("3+7×1÷5", text(R.id.equation));
  }

  @Test
  public void acClearsInputAndFreesTilesWithTheSameDigits() throws Exception {
    launchAndStart();
    int[] shown = digits();
    tap(R.id.num1_lay, R.id.plus_lay, R.id.num2_lay, R.id.ac_lay);
    assertEquals("", text(R.id.equation));
    // AC restores the default tile colour but keeps the same puzzle.
    assertEquals(0xFFEFEFEF, tileColor(R.id.num1_lay));
    assertArrayEquals(shown, digits());
    // Freed tiles can be picked again in any order.
    tap(R.id.num2_lay, R.id.min_lay, R.id.num1_lay);
    assertEquals(shown[1] + "-" + shown[0], text(R.id.equation));
  }

  @Test
  public void okJudgesWithMulDivFirstAndClearsVerdict() throws Exception {
    launchAndStart();
    setDigits(2, 3, 4, 4);
    // OK with only two of the four digits gives no verdict.
    tap(R.id.num1_lay, R.id.plus_lay, R.id.num2_lay, R.id.ok_lay);
    assertEquals("", text(R.id.rw_view));
    tap(R.id.ac_lay);
    // (2+3)×4-4 would be 16
    solveOne();
    assertEquals("RIGHT", text(R.id.rw_view));
    // A right answer advances the question number and clears the equation.
    assertEquals("QUES 2", text(R.id.ques_view));
    assertEquals("", text(R.id.equation));
    // The verdict is blanked within one second of being shown.
    idle(Duration.ofSeconds(1));
    assertEquals("", text(R.id.rw_view));

    setDigits(2, 3, 4, 4);
    // 2×3+4+4 = 14, so the equation stays and the question does not advance.
    tap(R.id.num1_lay, R.id.mul_lay, R.id.num2_lay, R.id.plus_lay, R.id.num3_lay,
        R.id.plus_lay, R.id.num4_lay, R.id.ok_lay);
    assertEquals("WRONG", text(R.id.rw_view));
    assertEquals("2×3+4+4", text(R.id.equation));
    assertEquals("QUES 2", text(R.id.ques_view));
    idle(Duration.ofSeconds(1));
    // OK again on the kept equation repeats WRONG.
    tap(R.id.ok_lay);
    assertEquals("WRONG", text(R.id.rw_view));
  }

  @Test
  public void evaluationKeepsFractionsAndGoesLeftToRight() throws Exception {
    launchAndStart();
    // 1÷4 is 0.25, not 0
    setDigits(1, 4, 8, 8);
    // 1÷4×8+8 = 2+8 = 10.
    tap(R.id.num1_lay, R.id.div_lay, R.id.num2_lay, R.id.mul_lay, R.id.num3_lay,
        R.id.plus_lay, R.id.num4_lay, R.id.ok_lay);
    assertEquals("RIGHT", text(R.id.rw_view));
    // 9-(3+4×1) would be -2
    setDigits(9, 3, 4, 1);
    // After 4×1, left to right: 9-3+4 = 10, so the question advances to 3.
    tap(R.id.num1_lay, R.id.min_lay, R.id.num2_lay, R.id.plus_lay, R.id.num3_lay,
        R.id.mul_lay, R.id.num4_lay, R.id.ok_lay);
    assertEquals("QUES 3", text(R.id.ques_view));
  }

  @Test
  public void timeUpSavesANewBestAndATieKeepsIt() throws Exception {
    launchAndStart();
    solveOne();
    // Three minutes of looper time runs the countdown out; finishTasks then lets any database task
    // queued at time-up finish.
    idle(Duration.ofMinutes(3));
    finishTasks();
    assertEquals("TIME LIMIT 0:00", text(R.id.timer_view));
    assertEquals("THIS RECORD 1", dialogText(R.id.d_this_stage));
    // A score above the stored 0 shows BEST RECORD and is written to the database.
    assertEquals("BEST RECORD 1", dialogText(R.id.d_best_stage));
    assertEquals("BEST 1", text(R.id.best_view));
    assertEquals(1, storedBest());

    // Retry returns to the start dialog, whose START begins a new round.
    tap(dialogView(R.id.retry_btn));
    tap(dialogView(R.id.start_btn));
    solveOne();
    idle(Duration.ofMinutes(3));
    finishTasks();
    assertEquals("THIS RECORD 1", dialogText(R.id.d_this_stage));
    // Equalling the best shows the BEST STAGE label instead, and the stored value stays 1.
    assertEquals("BEST STAGE 1", dialogText(R.id.d_best_stage));
    assertEquals(1, storedBest());
  }

  @Test
  public void retryResetsAndShowsTheStartDialogAgain() throws Exception {
    launchAndStart();
    solveOne();
    // Leaves a greyed tile so retry has state to reset.
    tap(R.id.num1_lay);
    idle(Duration.ofMinutes(3));
    finishTasks();
    Dialog gameover = ShadowDialog.getLatestDialog();
    tap(dialogView(R.id.retry_btn));
    assertFalse(gameover.isShowing());
    assertEquals("TIME LIMIT 3:00", text(R.id.timer_view));
    assertEquals("QUES 1", text(R.id.ques_view));
    assertEquals("", text(R.id.equation));
    assertEquals(0xFFEFEFEF, tileColor(R.id.num1_lay));
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals("BEST 1", dialogText(R.id.d_best));
  }

  @Test
  public void bestRecordIsKeptAcrossLaunches() throws Exception {
    launch();
    // First launch stores a best of 0 for user 1.
    assertEquals(0, storedBest());
    // Changes the stored best without the activity, so the relaunch must read it from the
    // database.
    new MySQLiteOpenHelper(activity).getWritableDatabase()
        .execSQL("UPDATE best_data SET best_ques = ? WHERE user = ?", new Object[] { 7, 1 });
    controller.pause().stop().destroy();
    launch();
    assertEquals("BEST 7", text(R.id.best_view));
    assertEquals("BEST 7", dialogText(R.id.d_best));
    // Relaunching does not add a second row.
    assertEquals(7, storedBest());
  }

  @Test
  public void menuOpensAndCancelCloses() throws Exception {
    launchAndStart();
    tap(R.id.menu_lay);
    Dialog menu = ShadowDialog.getLatestDialog();
    assertTrue(menu.isShowing());
    tap(dialogView(R.id.cancel_btn));
    assertFalse(menu.isShowing());
  }

  @Test
  public void othersOpensTheStoreSearch() throws Exception {
    launchAndStart();
    tap(R.id.menu_lay);
    tap(dialogView(R.id.others_lay));
    // Robolectric records started intents instead of launching them.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("market://search?q=pub:SamplePub", intent.getDataString());
  }

  @Test
  public void shareSendsTheShareLink() throws Exception {
    launchAndStart();
    tap(R.id.menu_lay);
    tap(dialogView(R.id.share_lay));
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, intent.getAction());
    assertEquals("text/plain", intent.getType());
    assertEquals(activity.getString(R.string.share_link), intent.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void optionsMenuInflatesAndHandlesSettings() throws Exception {
    launch();
    RoboMenu menu = new RoboMenu(activity);
    // Both handlers report the event as consumed.
    assertTrue(activity.onCreateOptionsMenu(menu));
    assertNotNull(menu.findItem(R.id.action_settings));
    assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
  }

  @Test
  public void backCancelsTheCountdownAndFinishes() throws Exception {
    launchAndStart();
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(activity.isFinishing());
    String shown = text(R.id.timer_view);
    // The label stays frozen after three more minutes, so the countdown was cancelled, and the
    // latest dialog is not showing, so no game-over dialog is up.
    idle(Duration.ofMinutes(3));
    assertEquals(shown, text(R.id.timer_view));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void lifecycleReachesAdViewAndTracker() throws Exception {
    launch();
    // The resume inside setup logs the first resume; this chain adds pause, resume, stop and
    // destroy.
    controller.pause().resume().stop().destroy();
    List<String> calls = new ArrayList<String>();
    for(ShadowLog.LogItem item : ShadowLog.getLogs()) {
      // Only the two stubs' tags are kept, so other logging cannot disturb the order.
      if(item.tag.equals("AdView") || item.tag.equals("EasyTracker")) {
        calls.add(item.msg);
      }
    }
    assertEquals("[unit ca-app-pub-0000000000000000/0000000000, loadAd, start MainActivity, resume, "
        + "pause, resume, stop MainActivity, destroy]", calls.toString());
  }
}
