/*
 * Runs a timed arithmetic puzzle. Four digits from a fixed table are shown in random order, and
 * the player taps digits and operators alternately to build an expression. OK evaluates it with
 * multiplication and division before addition and subtraction, and a result of exactly 10 counts
 * as solved. numClick and opeClick keep the alternation through num_turn and num_cnt while
 * recording taps in input_nums and input_opes; isClear copies those lists and collapses them
 * through mdCheck, mulDiv and pluMin, leaving the answer in the shared field sam. A three-minute
 * countdown starts from the start dialog, and when it ends the solved count is compared with a
 * best stored in a SQLite table that InsertTask reads or writes off the main thread before
 * refreshing both BEST labels.
 */
package net.dalterel.make10;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Keeps all game state in fields shared by its click listeners, the countdown timer and
 * InsertTask; everything here runs on the main thread except InsertTask.doInBackground.
 */
public class MainActivity extends ActionBarActivity {
  private TextView equation_view;
  private TextView timer_view;
  private TextView ques_view;
  private TextView best_view;
  private TextView rw_view;
  private TextView num1_view;
  private TextView num2_view;
  private TextView num3_view;
  private TextView num4_view;
  private TextView plus_view;
  private TextView min_view;
  private TextView mul_view;
  private TextView div_view;
  private LinearLayout num1_lay;
  private LinearLayout num2_lay;
  private LinearLayout num3_lay;
  private LinearLayout num4_lay;
  private LinearLayout plus_lay;
  private LinearLayout min_lay;
  private LinearLayout mul_lay;
  private LinearLayout div_lay;
  private LinearLayout ac_lay;
  private LinearLayout menu_lay;
  private LinearLayout ok_lay;
  private LinearLayout menu_d_lay;
  private LinearLayout start_lay;
  private LinearLayout gameover_lay;
  private LinearLayout ad_lay;
  private LinearLayout others_lay;
  private LinearLayout share_lay;
  private CustomDialog menu_d;
  private CustomDialog start_d;
  private CustomDialog gameover_d;
  private String equation;
  /**
   * Count of digits placed in the current expression; opeClick refuses operators once it reaches
   * 4, so a finished expression holds four digits and three operators.
   */
  private int num_cnt = 0;
  /**
   * Sentinel that mdCheck returns when no multiply or divide remains; real operator indexes are at
   * most 2 because an expression has only three operators.
   */
  private final int NO_MD = 100;
  /**
   * Working copies used by isClear. Each evaluation step replaces two neighbouring numbers by
   * their result and drops the operator between them, so the player's own lists stay intact.
   */
  private ArrayList<Double> copy_nums;
  private ArrayList<Integer> copy_opes;
  /**
   * Result of the latest mulDiv or pluMin step; after isClear's third step it holds the value of
   * the whole expression.
   */
  private double sam = 0;
  private Button cancel_btn;
  private Button start_btn;
  private Button retry_btn; 
  private TextView d_best_view;
  private TextView d_time_view;
  private TextView d_this_ques;
  private TextView d_best_ques;
  private AdView adView;
  /**
   * Created only when the start button is pressed, with a new instance for each round.
   */
  private MyCountDownTimer cdt;
  /**
   * Posts the delayed clearing of the RIGHT/WRONG label back onto the main thread.
   */
  private Handler handle;

  /**
   * Milliseconds the RIGHT or WRONG verdict stays visible.
   */
  private final int DELAY = 1000;
  /**
   * Candidate puzzles, with one row of four digits per question; rand picks a row and shuffles it,
   * so the stored order does not fix the order of the tiles.
   */
  private final int[][] numbers = {
      {0, 0, 1, 9}, {0, 0, 2, 5}, {0, 0, 2, 8}, {0, 0, 3, 7}, {0, 0, 4, 6}, {0, 0, 5, 5},
      {0, 1, 1, 8}, {0, 1, 1, 9}, {0, 1, 2, 5}, {0, 1, 2, 7}, {0, 1, 2, 8}, {0, 1, 2, 9},
      {0, 1, 3, 3}, {0, 1, 3, 6}, {0, 1, 3, 7}, {0, 1, 3, 8}, {0, 1, 3, 9},
      {0, 1, 4, 5}, {0, 1, 4, 6}, {0, 1, 4, 7}, {0, 1, 4, 9},
      {0, 1, 5, 5}, {0, 1, 5, 6}, {0, 1, 5, 9}, {0, 1, 6, 9}, {0, 1, 7, 9}, {0, 1, 8, 9}, {0, 1, 9, 9},
      {0, 2, 2, 4}, {0, 2, 2, 5}, {0, 2, 2, 6}, {0, 2, 2, 8}, {0, 2, 2, 9},
      {0, 2, 3, 4}, {0, 2, 3, 5}, {0, 2, 3, 7}, {0, 2, 3, 8}, {0, 2, 3, 9},
      {0, 2, 4, 4}, {0, 2, 4, 5}, {0, 2, 4, 6}, {0, 2, 4, 7}, {0, 2, 4, 8},
      {0, 2, 5, 5}, {0, 2, 5, 6}, {0, 2, 5, 7}, {0, 2, 5, 8}, {0, 2, 5, 9},
      {0, 2, 6, 6}, {0, 2, 6, 7}, {0, 2, 6, 8}, {0, 2, 7, 8}, {0, 2, 8, 8}, {0, 2, 8, 9},
      {0, 3, 3, 4}, {0, 3, 3, 7}, {0, 3, 3, 9}, {0, 3, 4, 6}, {0, 3, 4, 7}, {0, 3, 4, 9},
      {0, 3, 5, 5}, {0, 3, 5, 6}, {0, 3, 5, 7}, {0, 3, 5, 8},
      {0, 3, 6, 7}, {0, 3, 6, 8}, {0, 3, 7, 7}, {0, 3, 7, 8}, {0, 3, 7, 9},
      {0, 4, 4, 6}, {0, 4, 4, 9}, {0, 4, 5, 5}, {0, 4, 5, 6}, {0, 4, 5, 8}, {0, 4, 5, 9},
      {0, 4, 6, 6}, {0, 4, 6, 7}, {0, 4, 6, 8}, {0, 4, 6, 9}, {0, 4, 7, 7}, {0, 4, 8, 8},
      {0, 5, 5, 5}, {0, 5, 5, 6}, {0, 5, 5, 7}, {0, 5, 5, 8}, {0, 5, 5, 9}, {0, 5, 6, 9}, {0, 5, 7, 8},
      {0, 6, 6, 9}, {0, 6, 7, 9}, {0, 6, 8, 8}, {0, 7, 7, 9}, {0, 7, 8, 9}, {0, 8, 8, 9}, {0, 8, 9, 9}, {0, 9, 9, 9},
      {1, 1, 1, 7}, {1, 1, 1, 8}, {1, 1, 1, 9},
      {1, 1, 2, 4}, {1, 1, 2, 5}, {1, 1, 2, 6}, {1, 1, 2, 7}, {1, 1, 2, 8}, {1, 1, 2, 9},
      {1, 1, 3, 3}, {1, 1, 3, 4}, {1, 1, 3, 5}, {1, 1, 3, 6}, {1, 1, 3, 7}, {1, 1, 3, 8}, {1, 1, 3, 9},
      {1, 1, 4, 4}, {1, 1, 4, 5}, {1, 1, 4, 6}, {1, 1, 4, 7}, {1, 1, 4, 8},
      {1, 1, 5, 5}, {1, 1, 5, 6}, {1, 1, 5, 7}, {1, 1, 6, 6},
      {1, 2, 2, 4}, {1, 2, 2, 5}, {1, 2, 2, 6}, {1, 2, 2, 7}, {1, 2, 2, 8}, {1, 2, 2, 9},
      {1, 2, 3, 3}, {1, 2, 3, 4}, {1, 2, 3, 5}, {1, 2, 3, 6}, {1, 2, 3, 7}, {1, 2, 3, 8}, {1, 2, 3, 9},
      {1, 2, 4, 4}, {1, 2, 4, 5}, {1, 2, 4, 7}, {1, 2, 4, 8}, {1, 2, 4, 9},
      {1, 2, 5, 6}, {1, 2, 5, 7}, {1, 2, 5, 8}, {1, 2, 6, 6}, {1, 2, 6, 7}, {1, 2, 6, 8},
      {1, 2, 7, 8}, {1, 2, 7, 9}, {1, 2, 8, 9}, {1, 2, 9, 9},
      {1, 3, 3, 3}, {1, 3, 3, 4}, {1, 3, 3, 5}, {1, 3, 3, 8}, {1, 3, 3, 9},
      {1, 3, 4, 4}, {1, 3, 4, 5}, {1, 3, 4, 8}, {1, 3, 4, 9},
      {1, 3, 5, 5}, {1, 3, 5, 6}, {1, 3, 5, 7}, {1, 3, 5, 8}, {1, 3, 5, 9},
      {1, 3, 6, 6}, {1, 3, 6, 7}, {1, 3, 6, 8}, {1, 3, 6, 9}, {1, 3, 7, 7}, {1, 3, 7, 9}, {1, 3, 8, 9},
      {1, 4, 4, 5}, {1, 4, 4, 6}, {1, 4, 4, 7}, {1, 4, 4, 8}, {1, 4, 4, 9}, {1, 4, 5, 8}, {1, 4, 5, 9},
      {1, 4, 6, 6}, {1, 4, 6, 7}, {1, 4, 6, 8}, {1, 4, 6, 9}, {1, 4, 7, 7}, {1, 4, 7, 8}, {1, 4, 8, 8}, {1, 4, 8, 9},
      {1, 5, 5, 8}, {1, 5, 5, 9}, {1, 5, 6, 8}, {1, 5, 6, 9}, {1, 5, 7, 7}, {1, 5, 7, 8}, {1, 5, 7, 9}, {1, 5, 8, 8},
      {1, 6, 6, 8}, {1, 6, 6, 9}, {1, 6, 7, 8}, {1, 6, 7, 9}, {1, 6, 8, 8}, {1, 6, 8, 9},
      {1, 7, 7, 8}, {1, 7, 7, 9}, {1, 7, 8, 8}, {1, 7, 8, 9}, {1, 7, 9, 9},
      {1, 8, 8, 8}, {1, 8, 8, 9}, {1, 8, 9, 9}, {1, 9, 9, 9},
      {2, 2, 2, 2}, {2, 2, 2, 3}, {2, 2, 2, 4}, {2, 2, 2, 5}, {2, 2, 2, 7}, {2, 2, 2, 8}, {2, 2, 2, 9},
      {2, 2, 3, 3}, {2, 2, 3, 6}, {2, 2, 3, 7}, {2, 2, 3, 8}, {2, 2, 3, 9},
      {2, 2, 4, 4}, {2, 2, 4, 5}, {2, 2, 4, 6}, {2, 2, 4, 7}, {2, 2, 4, 8}, {2, 2, 4, 9},
      {2, 2, 5, 5}, {2, 2, 5, 6}, {2, 2, 5, 8}, {2, 2, 5, 9},
      {2, 2, 6, 7}, {2, 2, 6, 8}, {2, 2, 6, 9}, {2, 2, 7, 7}, {2, 2, 7, 8}, {2, 2, 8, 8},
      {2, 3, 3, 3}, {2, 3, 3, 5}, {2, 3, 3, 6}, {2, 3, 3, 7}, {2, 3, 3, 8}, {2, 3, 3, 9},
      {2, 3, 4, 4}, {2, 3, 4, 5}, {2, 3, 4, 6}, {2, 3, 4, 7}, {2, 3, 4, 8}, {2, 3, 4, 9},
      {2, 3, 5, 6}, {2, 3, 5, 7}, {2, 3, 5, 9}, {2, 3, 6, 6}, {2, 3, 6, 9},
      {2, 3, 7, 7}, {2, 3, 7, 8}, {2, 3, 7, 9}, {2, 3, 8, 8}, {2, 3, 8, 9}, {2, 3, 9, 9},
      {2, 4, 4, 4}, {2, 4, 4, 5}, {2, 4, 4, 6}, {2, 4, 4, 7}, {2, 4, 4, 8}, {2, 4, 4, 9},
      {2, 4, 5, 5}, {2, 4, 5, 7}, {2, 4, 5, 8}, {2, 4, 5, 9},
      {2, 4, 6, 6}, {2, 4, 6, 7}, {2, 4, 6, 8}, {2, 4, 6, 9},
      {2, 4, 7, 8}, {2, 4, 7, 9}, {2, 4, 8, 8}, {2, 4, 8, 9}, {2, 4, 9, 9},
      {2, 5, 5, 5}, {2, 5, 5, 6}, {2, 5, 5, 7}, {2, 5, 5, 8}, {2, 5, 5, 9},
      {2, 5, 6, 6}, {2, 5, 6, 7}, {2, 5, 6, 8}, {2, 5, 6, 9},
      {2, 5, 7, 7}, {2, 5, 7, 9}, {2, 5, 8, 8}, {2, 5, 8, 9}, {2, 5, 9, 9},
      {2, 6, 6, 7}, {2, 6, 6, 8}, {2, 6, 6, 9}, {2, 6, 7, 7}, {2, 6, 7, 9}, {2, 6, 8, 8}, {2, 6, 8, 9}, {2, 6, 9, 9},
      {2, 7, 7, 7}, {2, 7, 7, 8}, {2, 7, 7, 9}, {2, 7, 8, 8}, {2, 7, 8, 9}, {2, 7, 9, 9},
      {2, 8, 8, 8}, {2, 8, 8, 9}, {2, 8, 9, 9}, {2, 9, 9, 9},
      {3, 3, 3, 3}, {3, 3, 3, 4}, {3, 3, 3, 6}, {3, 3, 3, 7}, {3, 3, 3, 8},
      {3, 3, 4, 4}, {3, 3, 4, 5}, {3, 3, 4, 6}, {3, 3, 4, 7}, {3, 3, 4, 8}, {3, 3, 4, 9},
      {3, 3, 5, 5}, {3, 3, 5, 6}, {3, 3, 5, 8}, {3, 3, 5, 9},
      {3, 3, 6, 6}, {3, 3, 6, 7}, {3, 3, 6, 9},
      {3, 3, 7, 7}, {3, 3, 7, 8}, {3, 3, 7, 9}, {3, 3, 8, 8}, {3, 3, 8, 9}, {3, 3, 9, 9},
      {3, 4, 4, 5}, {3, 4, 4, 6}, {3, 4, 4, 7}, {3, 4, 4, 8}, {3, 4, 4, 9},
      {3, 4, 5, 6}, {3, 4, 5, 7}, {3, 4, 5, 8}, {3, 4, 5, 9},
      {3, 4, 6, 7}, {3, 4, 6, 8}, {3, 4, 6, 9}, {3, 4, 7, 7}, {3, 4, 7, 9}, {3, 4, 8, 9}, {3, 4, 9, 9},
      {3, 5, 5, 5}, {3, 5, 5, 6}, {3, 5, 5, 7}, {3, 5, 5, 8}, {3, 5, 5, 9},
      {3, 5, 6, 6}, {3, 5, 6, 7}, {3, 5, 6, 8}, {3, 5, 6, 9}, {3, 5, 7, 9}, {3, 5, 8, 9}, {3, 5, 9, 9},
      {3, 6, 6, 6}, {3, 6, 6, 7}, {3, 6, 6, 8}, {3, 6, 7, 7}, {3, 6, 7, 8}, {3, 6, 7, 9}, {3, 6, 8, 8}, {3, 6, 8, 9}, {3, 6, 9, 9},
      {3, 7, 7, 7}, {3, 7, 7, 8}, {3, 7, 8, 8}, {3, 7, 9, 9},
      {3, 8, 8, 8}, {3, 8, 8, 9}, {3, 8, 9, 9},
      {4, 4, 4, 5}, {4, 4, 4, 6}, {4, 4, 4, 7}, {4, 4, 4, 8},
      {4, 4, 5, 5}, {4, 4, 5, 6}, {4, 4, 5, 7}, {4, 4, 5, 8},
      {4, 4, 6, 8}, {4, 4, 6, 9}, {4, 4, 7, 8}, {4, 4, 7, 9}, {4, 4, 8, 8}, {4, 4, 9, 9},
      {4, 5, 5, 5}, {4, 5, 5, 6}, {4, 5, 5, 7}, {4, 5, 6, 6}, {4, 5, 6, 7}, {4, 5, 6, 9},
      {4, 5, 7, 7}, {4, 5, 7, 8}, {4, 5, 8, 8}, {4, 5, 8, 9}, {4, 5, 9, 9},
      {4, 6, 6, 6}, {4, 6, 6, 7}, {4, 6, 6, 8}, {4, 6, 7, 7}, {4, 6, 7, 8}, {4, 6, 8, 8}, {4, 6, 9, 9},
      {4, 7, 7, 7}, {4, 7, 7, 8}, {4, 7, 8, 8}, {4, 7, 8, 9}, {4, 7, 9, 9}, {4, 8, 8, 9},
      {5, 5, 5, 5}, {5, 5, 5, 6}, {5, 5, 5, 7}, {5, 5, 6, 6}, {5, 5, 6, 8}, {5, 5, 6, 9},
      {5, 5, 7, 7}, {5, 5, 7, 8}, {5, 5, 7, 9}, {5, 5, 8, 8}, {5, 5, 9, 9},
      {5, 6, 6, 6}, {5, 6, 6, 7}, {5, 6, 7, 7}, {5, 6, 7, 8}, {5, 6, 8, 8}, {5, 6, 8, 9}, {5, 6, 9, 9},
      {5, 7, 7, 9}, {6, 6, 6, 8}, {6, 6, 6, 9}, {6, 6, 7, 9}, {6, 8, 8, 9} };
  /**
   * Digits and operator codes (0 plus, 1 minus, 2 multiply, 3 divide) in tap order; init recreates
   * them and the AC button clears them.
   */
  private ArrayList<Integer> input_nums;
  private ArrayList<Integer> input_opes;
  /**
   * Round length in milliseconds: 180000 ms is 3 minutes, which is the 3 shown in the initial TIME
   * LIMIT 3:00 label.
   */
  private final int TIME = 180000;
  /**
   * Remaining milliseconds as of the latest tick.
   */
  private int rest_time = 0;
  /**
   * Number of the question on screen, starting at 1, so the count solved in a round is ques - 1.
   */
  private int ques = 1;
  /**
   * Best solved count, mirrored from the database; it stays 0 until loadRecord completes for a
   * returning player.
   */
  private int best_ques = 0;
  private final String UNIT_ID = "ca-app-pub-0000000000000000/0000000000";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    //ActionBar非表示
    ActionBar actionbar = getSupportActionBar();
    actionbar.hide();

    //TextViewセット
    equation_view = (TextView)findViewById(R.id.equation);
    num1_view = (TextView)findViewById(R.id.num1_view);
    num2_view = (TextView)findViewById(R.id.num2_view);
    num3_view = (TextView)findViewById(R.id.num3_view);
    num4_view = (TextView)findViewById(R.id.num4_view);
    num1_lay = (LinearLayout)findViewById(R.id.num1_lay);
    num2_lay = (LinearLayout)findViewById(R.id.num2_lay);
    num3_lay = (LinearLayout)findViewById(R.id.num3_lay);
    num4_lay = (LinearLayout)findViewById(R.id.num4_lay);

    plus_view = (TextView)findViewById(R.id.plus_view);
    min_view = (TextView)findViewById(R.id.min_view);
    mul_view = (TextView)findViewById(R.id.mul_view);
    div_view = (TextView)findViewById(R.id.div_view);
    plus_lay = (LinearLayout)findViewById(R.id.plus_lay);
    min_lay = (LinearLayout)findViewById(R.id.min_lay);
    mul_lay = (LinearLayout)findViewById(R.id.mul_lay);
    div_lay = (LinearLayout)findViewById(R.id.div_lay);

    ac_lay = (LinearLayout)findViewById(R.id.ac_lay);
    menu_lay = (LinearLayout)findViewById(R.id.menu_lay);
    ok_lay = (LinearLayout)findViewById(R.id.ok_lay);

    timer_view = (TextView)findViewById(R.id.timer_view);
    // TIME/(60*1000) is integer division: 180000 gives 3, and the seconds part is always written
    // as 00.
    timer_view.setText(String.format("TIME LIMIT %s:00", TIME/(60 * 1000)));
    ques_view = (TextView)findViewById(R.id.ques_view);
    best_view = (TextView)findViewById(R.id.best_view);
    rw_view = (TextView)findViewById(R.id.rw_view);

    //１～４のボタン処理
    num1_lay.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The digit passed on is parsed from the tile's own text, which rand wrote, so it matches
        // what the player sees.
        numClick((LinearLayout)v, num1_view, Integer.parseInt(num1_view.getText().toString()));
      }
    });
    num2_lay.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        numClick((LinearLayout)v, num2_view, Integer.parseInt(num2_view.getText().toString()));
      }
    });
    num3_lay.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        numClick((LinearLayout)v, num3_view, Integer.parseInt(num3_view.getText().toString()));
      }
    });
    num4_lay.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        numClick((LinearLayout)v, num4_view, Integer.parseInt(num4_view.getText().toString()));
      }
    });

    //四則演算子ボタン押下処理
    plus_lay.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The third argument is the operator code stored in input_opes: 0 here, 1 for minus, 2 for
        // multiply and 3 for divide, the values that mulDiv and pluMin test.
        opeClick((LinearLayout)v, plus_view, 0);
      }
    });
    min_lay.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        opeClick((LinearLayout)v, min_view, 1);
      }
    });
    mul_lay.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        opeClick((LinearLayout)v, mul_view, 2);
      }
    });
    div_lay.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        opeClick((LinearLayout)v, div_view, 3);
      }
    });

    //ACボタン押下処理
    ac_lay.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // AC wipes only the current attempt. The puzzle digits stay, the tiles are re-enabled and
        // reshaded, and num_turn is reset so the next tap must be a digit.
        equation_view.setText("");
        equation = "";
        input_nums.clear();
        input_opes.clear();
        //チェック用変数の初期化
        num1_lay.setBackgroundColor(Color.parseColor("#efefef"));
        num2_lay.setBackgroundColor(Color.parseColor("#efefef"));
        num3_lay.setBackgroundColor(Color.parseColor("#efefef"));
        num4_lay.setBackgroundColor(Color.parseColor("#efefef"));
        num1_lay.setClickable(true);
        num2_lay.setClickable(true);
        num3_lay.setClickable(true);
        num4_lay.setClickable(true);
        num_cnt = 0;
        num_turn = true;
      }
    });

    //カスタムダイアログセット
    menu_d_lay = (LinearLayout)getLayoutInflater().inflate(R.layout.menu_d, null);
    menu_d = new CustomDialog(this);
    menu_d.requestWindowFeature(Window.FEATURE_NO_TITLE);
    menu_d.setContentView(menu_d_lay);
    menu_d.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    // Alpha 170 of 255 gives a translucent black backdrop over the game; setCancelable(false)
    // stops the back key from dismissing it, so only the dialog's own buttons close it.
    menu_d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(170, 0, 0, 0)));
    menu_d.setCancelable(false);

    //dialogを開く
    menu_lay.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        menu_d.show();
      }
    });

    //dialogのキャンセルボタン押下処理
    cancel_btn = (Button)menu_d_lay.findViewById(R.id.cancel_btn);
    cancel_btn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        menu_d.dismiss();
      }
    });

    others_lay = (LinearLayout)menu_d_lay.findViewById(R.id.others_lay);
    others_lay.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the store's publisher search through any app that handles the market scheme.
        Uri uri = Uri.parse("market://search?q=pub:SamplePub");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
      }
    });

    share_lay = (LinearLayout)menu_d_lay.findViewById(R.id.share_lay);
    share_lay.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hands a plain-text share link from resources to an app that accepts ACTION_SEND.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_link));
        startActivity(shareIntent);
      }
    });

    //OKボタンを押す
    ok_lay.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        //すべての数字が選択されていたら正誤を判定する
        if(input_nums.size()==4) {
          // Four digits imply three operators, because numClick needs an operator between digits
          // and opeClick stops at num_cnt 4; isClear depends on this to run exactly three steps.
          Boolean clear = isClear();
          if(clear == true) {
            rw_view.setTextColor(Color.parseColor("#52A2C5"));
            rw_view.setText("RIGHT");
            // The verdict is cleared one DELAY later on the main thread through handle.
            handle.postDelayed(new Runnable() {
              public void run() {
                rw_view.setText("");
              }
            }, DELAY);
            // A solved question advances the counter and deals a fresh puzzle at once: init resets
            // the expression state and rand writes new digits to the tiles.
            ques++;
            ques_view.setText("QUES "+ques);
            init();
            rand();
          } else {
            // A wrong answer keeps the entered expression and the greyed tiles, so the player has
            // to press AC before trying again.
            rw_view.setTextColor(Color.parseColor("#EF7585"));
            rw_view.setText("WRONG");
            handle.postDelayed(new Runnable() {
              public void run() {
                rw_view.setText("");
              }
            }, DELAY);
          }
        }
      }
    });

    //カスタムダイアログセット
    start_lay = (LinearLayout)getLayoutInflater().inflate(R.layout.start_d, null);
    start_d = new CustomDialog(this);
    start_d.requestWindowFeature(Window.FEATURE_NO_TITLE);
    start_d.setContentView(start_lay);
    start_d.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    start_d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(170, 0, 0, 0)));
    start_d.setCancelable(false);

    d_best_view = (TextView)start_lay.findViewById(R.id.d_best);
    d_time_view = (TextView)start_lay.findViewById(R.id.d_time_limit);

    //dialogのスタートボタン押下処理
    start_btn = (Button)start_lay.findViewById(R.id.start_btn);
    start_btn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        start_d.dismiss();
        // Ticking every 500 ms lets the label change within half a second of each whole-second
        // boundary.
        cdt = new MyCountDownTimer(TIME, 500);
        cdt.start();
      }
    });

    //カスタムダイアログセット
    gameover_lay = (LinearLayout)getLayoutInflater().inflate(R.layout.gameover_d, null);
    gameover_d = new CustomDialog(this);
    gameover_d.requestWindowFeature(Window.FEATURE_NO_TITLE);
    gameover_d.setContentView(gameover_lay);
    gameover_d.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    gameover_d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(170, 0, 0, 0)));
    gameover_d.setCancelable(false);

    d_this_ques = (TextView)gameover_lay.findViewById(R.id.d_this_stage);
    d_best_ques = (TextView)gameover_lay.findViewById(R.id.d_best_stage);

    //dialogのRETRYボタン押下処理
    retry_btn = (Button)gameover_lay.findViewById(R.id.retry_btn);
    retry_btn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        gameover_d.dismiss();
        // Retry resets the label, the question counter and the puzzle but does not start the
        // clock; the round begins only when start_btn is pressed in the start dialog, which now
        // shows the current best.
        timer_view.setText(String.format("TIME LIMIT %s:00", TIME/(60 * 1000)));
        ques = 1;
        ques_view.setText("QUES "+ques);
        init();
        rand();
        d_best_view.setText(String.format("BEST %s", best_ques));
        start_d.show();
      }
    });

    // Created here, before any click handler can run, because the OK handler posts to it.
    handle = new Handler();

    //スタートダイアログ表示
    start_d.show();

    //初回起動ならアカウントを作成し、それ以外は記録を読み込む
    if(havingAccount()==false) {
      best_view.setText(String.format("BEST %s", best_ques));
      InsertTask task = new InsertTask(0);
      task.execute();
    } else {
      InsertTask task = new InsertTask(3);
      task.execute();
    }

    // Must run before any digit, AC or OK tap, because it creates the input_nums and input_opes
    // lists those handlers use.
    init();
    rand();

    //ad表示
    ad_lay = (LinearLayout) findViewById(R.id.ad_lay);
    // The banner is built in code and added to ad_lay; the lifecycle methods below forward pause,
    // resume and destroy to it.
    adView = new AdView(this);
    adView.setAdUnitId(UNIT_ID);
    adView.setAdSize(AdSize.BANNER);
    ad_lay.addView(adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  /**
   * True when the next tap must be a digit and false when it must be an operator; numClick and
   * opeClick flip it, and init and AC set it back to true.
   */
  private boolean num_turn;
  //数字を式に連結
  void numClick(LinearLayout lay, TextView view, int num) {
    // Ignored while an operator is expected. A digit tap disables that tile, so each of the four
    // digits is used once, and enables all operator tiles for the next step.
    if(num_turn==true) {
      equation += view.getText().toString();
      equation_view.setText(equation);
      input_nums.add(num);
      lay.setClickable(false);
      lay.setBackgroundColor(Color.parseColor("#CCCCCC"));
      plus_lay.setClickable(true);
      min_lay.setClickable(true);
      mul_lay.setClickable(true);
      div_lay.setClickable(true);
      num_turn = false;
      num_cnt++;
    }
  }

  //四則演算子で連結
  void opeClick(LinearLayout lay, TextView view, int ope) {
    // Accepted only right after a digit and while fewer than four digits are placed, so no
    // operator can follow the fourth digit. Afterwards all operator tiles are disabled until the
    // next digit.
    if(num_turn==false && num_cnt<4) {
      equation += view.getText().toString();
      equation_view.setText(equation);
      input_opes.add(ope);
      lay.setClickable(false);
      plus_lay.setClickable(false);
      min_lay.setClickable(false);
      mul_lay.setClickable(false);
      div_lay.setClickable(false);
      num_turn = true;
    }
  }

  //ArrayList、ボタンの初期化
  void init() {
    // Resets the per-question state. Fresh lists replace the old ones, and the working copies are
    // dropped because isClear rebuilds them on each OK.
    sam = 0;
    equation_view.setText("");
    equation = "";
    num_cnt = 0;
    num_turn = true;
    num1_lay.setClickable(true);
    num2_lay.setClickable(true);
    num3_lay.setClickable(true);
    num4_lay.setClickable(true);
    num1_lay.setBackgroundColor(Color.parseColor("#efefef"));
    num2_lay.setBackgroundColor(Color.parseColor("#efefef"));
    num3_lay.setBackgroundColor(Color.parseColor("#efefef"));
    num4_lay.setBackgroundColor(Color.parseColor("#efefef"));
    input_nums = null;
    input_opes = null;
    input_nums = new ArrayList<Integer>();
    input_opes = new ArrayList<Integer>();
    copy_nums = null;
    copy_opes = null;
  }

  //問題をランダムに選択・配置
  void rand() {
    int size = numbers.length;
    // Math.random() lies in [0,1), so row falls in 0..size-1 after truncation.
    int row = (int)(Math.random()*size);
    ArrayList<Integer> num_orders = new ArrayList<Integer>();
    num_orders.add(0);
    num_orders.add(1);
    num_orders.add(2);
    num_orders.add(3);
    ArrayList<Integer> orders = new ArrayList<Integer>();
    // Shuffles by drawing columns without replacement. For example, with num_orders [0,1,2,3] and
    // pick 2, column 2 of the row goes to the first tile and the list shrinks to [0,1,3]; after
    // four draws every column has been placed once.
    for(int i = 0; i < 4; i++) {
      int pick = (int)(Math.random()*num_orders.size());
      orders.add(numbers[row][num_orders.get(pick)]);
      num_orders.remove(pick);
    }
    num1_view.setText(String.valueOf(orders.get(0)));
    num2_view.setText(String.valueOf(orders.get(1)));
    num3_view.setText(String.valueOf(orders.get(2)));
    num4_view.setText(String.valueOf(orders.get(3)));
  }

  //クリアしているかチェックする関数
  boolean isClear() {
    boolean clear = false;
    // Works on copies converted to double so that division keeps fractions: 9 ÷ 2 gives 4.5, not
    // 4. Dividing by a 0 digit yields Infinity or NaN rather than an exception, and neither equals
    // 10.
    copy_nums = new ArrayList<Double>();
    copy_opes = new ArrayList<Integer>();
    //ArrayListのコピー
    for(int i = 0; i < input_nums.size(); i++) {
      copy_nums.add((double)input_nums.get(i));
    }
    for(int i = 0; i < input_opes.size(); i++) {
      copy_opes.add(input_opes.get(i));
    }
    Log.d("ArrayCopy","Step:ArrayCopy");
    //3回四則演算する
    for(int i = 0; i<3; i++) {
      int md_index = mdCheck();
      if(md_index != NO_MD) {
        mulDiv(md_index);
      } else {
        // With no × or ÷ left, only + and − remain, so always taking index 0 evaluates left to
        // right: 9 − 1 + 2 becomes 8 + 2.
        pluMin(0);
      }
      Log.d("ArrayCopy","Step:calc"+i+"1回");
    }
    //答えが10の場合はtrue
    if(sam == 10) {
      clear = true;
    }
    return clear;
  }

  //掛け算、割り算を判定し、１組を返す
  int mdCheck() {
    // Returns the index of the leftmost multiply or divide in copy_opes, or NO_MD. The loop reads
    // copy_opes.get(0) before any size check, so the list must not be empty; isClear's three
    // passes see sizes 3, 2 and 1.
    int index = NO_MD;
    boolean isMd = false;
    for(int i = 0; !isMd; i++) {
      if(copy_opes.get(i)==2||copy_opes.get(i)==3) {
        index = i;
        isMd = true;
        Log.d("mdCheck",  "Step:index="+index);
      }
      if(i == copy_opes.size()-1) {
        isMd = true;
      }
    }
    return index;
  }

  //掛け算、割り算
  double mulDiv(int ope) {
    // Replaces the numbers at ope and ope+1 with their product or quotient and drops the operator
    // between them. For example, nums [2,3,4,4] and ops [0,2,1] with ope 1 become nums [2,12,4]
    // and ops [0,1].
    sam = 0;
    if(copy_opes.get(ope)==2) {
      sam = copy_nums.get(ope)*copy_nums.get(ope+1);
    } else if(copy_opes.get(ope)==3) {
      sam = copy_nums.get(ope)/copy_nums.get(ope+1);
    }
    copy_opes.remove(ope);
    copy_nums.remove(ope+1);
    copy_nums.set(ope, sam);
    return sam;
  }

  //たし算、ひき算
  double pluMin(int ope) {
    // The same collapse for + and −; isClear passes 0 only once no multiply or divide remains
    // anywhere in the list.
    sam = 0;
    if(copy_opes.get(ope)==0) {
      sam = copy_nums.get(ope)+copy_nums.get(ope+1);
    } else if(copy_opes.get(ope)==1) {
      sam = copy_nums.get(ope)-copy_nums.get(ope+1);
    }
    copy_opes.remove(ope);
    copy_nums.remove(ope+1);
    copy_nums.set(ope, sam);
    return sam;
  }

  /**
   * True once best_data holds any row; it counts all rows, not only the one for user 1.
   */
  private boolean havingAccount() {
    SQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    SQLiteDatabase db = helper.getWritableDatabase();
    String sqlite = "SELECT * FROM best_data";
    Cursor c = db.rawQuery(sqlite, null);
    int cnt = c.getCount();
    c.close();
    db.close();
    boolean flag = false;
    if(cnt > 0) {
      flag = true;
    }
    return flag;
  }

  /**
   * Creates the record keyed by user 1 with best 0, which saveBestQues and loadRecord later
   * address.
   */
  private void saveAccount() {
    // 初期レコードを作成する
    SQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    SQLiteDatabase db = helper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("user", 1);
    values.put("best_ques", 0);
    db.insert("best_data", null, values);
    db.close();
  }

  /**
   * Writes the in-memory best_ques to the user 1 row; if that row is absent, the update changes
   * nothing.
   */
  private void saveBestQues() {
    // 得点の記録する
    SQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    SQLiteDatabase db = helper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("best_ques", best_ques);
    String where = "user=?";
    String[] where_args = { String.format("%s", 1) };
    db.update("best_data", values, where, where_args);
    db.close();
  }

  /**
   * Copies best_ques from the user 1 row. With several matches the last one read wins; with none,
   * best_ques keeps its current value.
   */
  private void loadRecord() {
    // 最新のスコアを読み込む
    SQLiteOpenHelper helper = new MySQLiteOpenHelper(MainActivity.this);
    SQLiteDatabase db = helper.getReadableDatabase();
    String[] columns = { "best_ques" };
    String where = "user=?";
    String[] where_args = { String.format("%s", 1) };
    Cursor c = db.query("best_data", columns, where, where_args, null, null, null);
    while (c.moveToNext()) {
      best_ques = c.getInt(c.getColumnIndex("best_ques"));
    }
    c.close();
    db.close();
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    int id = item.getItemId();
    return id == R.id.action_settings ? true : super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Cancelling the countdown before finishing stops onFinish from later showing the game-over
    // dialog for the closed activity.
    if(keyCode == KeyEvent.KEYCODE_BACK) {
      cdt.cancel();
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPause() {
    // Forwards the pause to the banner before the activity itself pauses.
    adView.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Resumeメソッドを呼び出す
    adView.resume();
  }

  @Override
  public void onDestroy() {
    // Destroyメソッドを呼び出す
    adView.destroy();
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Analytics tracking is paired: started in onStart and stopped in onStop.
    EasyTracker.getInstance(this).activityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
  }


  /**
   * Performs one database action off the main thread, selected by insert_type: 0 creates the
   * record, 1 saves best_ques, 2 does nothing and 3 loads it. onPostExecute then refreshes both
   * BEST labels from best_ques.
   */
  class InsertTask extends AsyncTask<String, String, String> {
    private int insert_type;

    public InsertTask(int insert_type){
      this.insert_type = insert_type;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... args) {
      if(insert_type == 0) {
        saveAccount();
      } else if(insert_type == 1) {
        saveBestQues();
      } else if(insert_type == 2) {
      } else if(insert_type == 3) {
        loadRecord();
      }
      return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          best_view.setText(String.format("BEST %s", best_ques));
          // d_best_view sits in the start dialog, so the next round's start screen also shows the
          // updated best.
          d_best_view.setText(String.format("BEST %s", best_ques));
        }
      });
    }
  }

  //制限時間のカウントダウン
  public class MyCountDownTimer extends CountDownTimer {
    public MyCountDownTimer (long millisInFuture,long countDowninterval) {
      super(millisInFuture, countDowninterval);
    }

    @Override
    public void onFinish() {
      // The score is ques - 1 because ques counts the question still on screen. A new best is set
      // in memory first, then written by InsertTask type 1, which reads best_ques in the
      // background.
      timer_view.setText("TIME LIMIT 0:00");
      d_this_ques.setText("THIS RECORD "+(ques-1));
      if(best_ques < ques-1) {
        best_ques = ques-1;
        InsertTask task = new InsertTask(1);
        task.execute();
        d_best_ques.setText(String.format("BEST RECORD %s", ques-1));
      } else {
        // When the round did not beat the best, the dialog shows the stored best instead.
        d_best_ques.setText(String.format("BEST STAGE %s", best_ques));
      }
      gameover_d.show();
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Splits the remaining milliseconds into minutes and seconds by integer division and pads
      // seconds under 10: 125400 ms is 125 s, shown as 2:05, while 71000 ms is shown as 1:11.
      if(millisUntilFinished / 1000 % 60  >= 10) {
        timer_view.setText("TIME LIMIT " + Long.toString(millisUntilFinished / 1000 / 60) + ":"
            + Long.toString(millisUntilFinished / 1000 % 60));
      } else {
        timer_view.setText("TIME LIMIT " + Long.toString(millisUntilFinished / 1000 / 60) + ":0"
            + Long.toString(millisUntilFinished / 1000 % 60));
      }
      rest_time = (int)millisUntilFinished;
    }
  }
}
