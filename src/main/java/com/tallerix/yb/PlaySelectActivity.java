/*
 * Lets the user pick one of three games ("ssq", "qlc", "d3") and a ticket count from 1 to 5, then
 * generates that many random tickets and shows them in a dialog that can also share the text. The
 * int "type" extra from the launching intent picks which input panel is visible: 1 shows twelve
 * image buttons, 2 shows a date row that opens a date picker, and 3 shows a name field that must
 * be non-empty before results appear. One shared click listener handles the game buttons, image
 * buttons, count row, date row and generate button. The count dialog writes zhu; the generate path
 * reads zhu and gameType, refills redList and blueList for each ticket, and builds the text in
 * messsage, which the share action later reads.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PlaySelectActivity extends Activity {
	/**
	 * Picker date fields. month is zero-based, as Calendar and DatePicker use it, so every label
	 * adds one to it.
	 */
	private int year, month, day;
	private TextView nameTxt, zhuTxt, srTxt;
	private Button ssqBtn, qlBtn, d3Btn, selectCmd;
	private ImageButton backCmd;
	private RelativeLayout zhuBtnLay, srBtnLay;
	private LinearLayout xzLay, srLay, xmLay;
	private EditText xmTxt;
	/**
	 * Number of tickets the generate button produces, kept in 1..5 by the count dialog; starts at
	 * one ticket.
	 */
	private int zhu = 1;
	private final String[] ZHU = { " 1注 ", " 2注 ", " 3注 ", " 4注 ", " 5注 " };
	private ImageButton[] xzCmd = new ImageButton[12];
	/**
	 * Refilled by each Random* call: redList holds the main numbers of the current ticket, and
	 * blueList holds the single extra number that only RandomSsq fills.
	 */
	private List<String> blueList = new ArrayList<String>();
	private List<String> redList = new ArrayList<String>();
	private RadioGroup zhuRg;
	private EditText beishu;
	/**
	 * gameType is one of "ssq", "qlc" or "d3" and starts as "ssq". messsage holds the last
	 * generated text and is rebuilt from its header on each generate.
	 */
	private String gameType, messsage = "";
	private int type; // 1 星座, 2 生日, 3 姓名
	/**
	 * Last confirmed count as text. The initial "01" loses its leading zero before display, so the
	 * field first shows 1.
	 */
	private String bei = "01";
	private OnCheckedChangeListener onChecked = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Finds the checked button by id and takes its position as the count, so the third
			// radio button gives zhu = 3.
			for (int i = 0; i < group.getChildCount(); i++) {
				RadioButton rb = (RadioButton) group.getChildAt(i);
				if (rb.getId() == checkedId) {
					zhuTxt.setText(rb.getText());
					zhu = i + 1;
				}
			}
		}
	};
	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Runs for every click this listener handles: all twelve image buttons are cleared and
			// the clicked one, if any, is highlighted, so a click on any other control here leaves
			// none highlighted.
			for (int i = 0; i < xzCmd.length; i++) {
				xzCmd[i].setBackgroundResource(android.R.color.transparent);
				if (xzCmd[i] == v) {
					xzCmd[i].setBackgroundResource(R.drawable.xz_f);
				}
			}
			// The chosen game button gets its filled drawable and white text, and the other two
			// revert to white with red text, so exactly one looks selected.
			if (v == ssqBtn) {
				ssqBtn.setBackgroundResource(R.drawable.red_box_left);
				ssqBtn.setTextColor(Color.WHITE);
				qlBtn.setBackgroundColor(Color.WHITE);
				qlBtn.setTextColor(Color.RED);
				d3Btn.setBackgroundColor(Color.WHITE);
				d3Btn.setTextColor(Color.RED);

				gameType = "ssq";
			} else if (v == qlBtn) {
				qlBtn.setBackgroundResource(R.drawable.red_box_center);
				qlBtn.setTextColor(Color.WHITE);
				d3Btn.setBackgroundColor(Color.WHITE);
				d3Btn.setTextColor(Color.RED);
				ssqBtn.setBackgroundColor(Color.WHITE);
				ssqBtn.setTextColor(Color.RED);
				gameType = "qlc";
			} else if (v == d3Btn) {
				d3Btn.setBackgroundResource(R.drawable.red_box_right);
				d3Btn.setTextColor(Color.WHITE);
				qlBtn.setBackgroundColor(Color.WHITE);
				qlBtn.setTextColor(Color.RED);
				ssqBtn.setBackgroundColor(Color.WHITE);
				ssqBtn.setTextColor(Color.RED);
				gameType = "d3";
			} else if (v == zhuBtnLay) {

				showDialogByBeiShu();
			} else if (v == srBtnLay) {
				OnDateSetListener listener = new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						srTxt.setText(year + "年" + (monthOfYear + 1) + "月"
								+ dayOfMonth + "日");
						// The picker opens at this date next time.
						PlaySelectActivity.this.year = year;
						month = monthOfYear;
						day = dayOfMonth;
					}
				};
				// Opens at the stored date, which is today until a date is first picked.
				DatePickerDialog dlg = new DatePickerDialog(
						PlaySelectActivity.this, listener, year, month, day);
				dlg.show();
			} else if (v == selectCmd) {
				// Each ticket line joins its numbers with commas and is cut at the last comma to
				// drop the trailing one; for example, reds 03,11,20,25,28,31 with blue 07 give the
				// line "03,11,20,25,28,31 - 07".
				if (gameType.equals("ssq")) {
					messsage = "双色球幸运号码\n";
					for (int i = 0; i < zhu; i++) {
						RandomSsq();
						for (String red : redList) {
							messsage = messsage + red + ",";
						}
						messsage = messsage.substring(0,
								messsage.lastIndexOf(","));
						messsage = messsage + " - " + blueList.get(0);
						messsage = messsage + "\n";
					}
				} else if (gameType.equals("qlc")) {
					messsage = "七乐彩幸运号码\n";
					for (int i = 0; i < zhu; i++) {
						RandomQl7();
						for (String red : redList) {
							messsage = messsage + red + ",";
						}
						messsage = messsage.substring(0,
								messsage.lastIndexOf(","));
						messsage = messsage + "\n";
					}
				} else if (gameType.equals("d3")) {
					messsage = "3D幸运号码\n";
					for (int i = 0; i < zhu; i++) {
						RandomD3();
						for (String red : redList) {
							messsage = messsage + red + ",";
						}
						messsage = messsage.substring(0,
								messsage.lastIndexOf(","));
						messsage = messsage + "\n";
					}
				}

				// Only type 3 checks its input: an empty name shows a prompt instead of the
				// result, although the numbers were already generated. Other types show the result
				// directly.
				if (type == 3) {
					// 姓名
					if (xmTxt.getText().toString().equals("")) {
						showDialog("请输入您的姓名");
					} else {
						showResultDialog(messsage);
					}
				} else {
					showResultDialog(messsage);
				}
			}
		}
	};
	private OnKeyListener onKey = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Finishes the activity on the back key; returning false leaves the key unconsumed, so
			// the dialog handles it as well.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_select);
		// Today's date seeds both the picker fields and the initial date label.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		calendar.setTime(myDate);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		backCmd = (ImageButton) findViewById(R.id.backCmd);
		backCmd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nameTxt = (TextView) findViewById(R.id.nameTxt);
		ssqBtn = (Button) findViewById(R.id.ssqCmd);
		ssqBtn.setOnClickListener(onClick);
		qlBtn = (Button) findViewById(R.id.qlCmd);
		qlBtn.setOnClickListener(onClick);
		d3Btn = (Button) findViewById(R.id.d3Cmd);
		d3Btn.setOnClickListener(onClick);
		// "ssq" is shown as selected to match gameType's starting value.
		gameType = "ssq";
		ssqBtn.setBackgroundResource(R.drawable.red_box_left);
		ssqBtn.setTextColor(Color.WHITE);
		xmTxt = (EditText) findViewById(R.id.xmTxt);
		zhuTxt = (TextView) findViewById(R.id.zhuTxt);
		srTxt = (TextView) findViewById(R.id.srTxt);
		srTxt.setText(year + "年" + (month + 1) + "月" + day
				+ "日");
		zhuBtnLay = (RelativeLayout) findViewById(R.id.zhuBtnLay);
		zhuBtnLay.setOnClickListener(onClick);
		selectCmd = (Button) findViewById(R.id.selectCmd);
		selectCmd.setOnClickListener(onClick);

		// All three input panels start hidden. The switch below reveals the one that matches type,
		// and any other type leaves all three hidden.
		xzLay = (LinearLayout) findViewById(R.id.xzLay);
		xzLay.setVisibility(LinearLayout.GONE);
		srLay = (LinearLayout) findViewById(R.id.srLay);
		srLay.setVisibility(LinearLayout.GONE);
		xmLay = (LinearLayout) findViewById(R.id.xmLay);
		xmLay.setVisibility(LinearLayout.GONE);

		initXz();
		initSr();
		Bundle b = getIntent().getExtras();
		// Reads the int "type" extra that the launching intent carries.
		type = b.getInt("type");
		switch (type) {
		case 1:
			xzLay.setVisibility(LinearLayout.VISIBLE);
			nameTxt.setText("星座与彩票");
			break;
		case 2:
			srLay.setVisibility(LinearLayout.VISIBLE);
			nameTxt.setText("生日与彩票");

			break;
		case 3:
			xmLay.setVisibility(LinearLayout.VISIBLE);
			nameTxt.setText("姓名与彩票");
			break;
		}
	}

	/**
	 * Binds the twelve image buttons in layout order; all start transparent except the first,
	 * which starts highlighted.
	 */
	private void initXz() {
		xzCmd[0] = (ImageButton) findViewById(R.id.xz1Cmd);
		xzCmd[1] = (ImageButton) findViewById(R.id.xz2Cmd);
		xzCmd[2] = (ImageButton) findViewById(R.id.xz3Cmd);
		xzCmd[3] = (ImageButton) findViewById(R.id.xz4Cmd);
		xzCmd[4] = (ImageButton) findViewById(R.id.xz5Cmd);
		xzCmd[5] = (ImageButton) findViewById(R.id.xz6Cmd);
		xzCmd[6] = (ImageButton) findViewById(R.id.xz7Cmd);
		xzCmd[7] = (ImageButton) findViewById(R.id.xz8Cmd);
		xzCmd[8] = (ImageButton) findViewById(R.id.xz9Cmd);
		xzCmd[9] = (ImageButton) findViewById(R.id.xz10Cmd);
		xzCmd[10] = (ImageButton) findViewById(R.id.xz11Cmd);
		xzCmd[11] = (ImageButton) findViewById(R.id.xz12Cmd);
		for (int i = 0; i < xzCmd.length; i++) {
			xzCmd[i].setOnClickListener(onClick);
			xzCmd[i].setBackgroundResource(android.R.color.transparent);
		}
		xzCmd[0].setBackgroundResource(R.drawable.xz_f);
	}

	private void initSr() {
		srBtnLay = (RelativeLayout) findViewById(R.id.srBtnLay);
		srBtnLay.setOnClickListener(onClick);
	}

	private void initXm() {

	}

	private void showDialogByZhu() {

		// Builds five radio buttons whose ids 0..4 equal their index, which onChecked relies on.
		// The positive button does nothing, because checking a radio button already updates zhu
		// and zhuTxt.
		View view = LayoutInflater.from(PlaySelectActivity.this).inflate(
				R.layout.alert_dialog_type, null);
		zhuRg = (RadioGroup) view.findViewById(R.id.rg);
		for (int i = 0; i < ZHU.length; i++) {
			RadioButton rb = new RadioButton(this);
			rb.setText(ZHU[i]);
			rb.setTextColor(Color.BLACK);
			rb.setId(i);
			zhuRg.addView(rb);
		}
		zhuRg.setOnCheckedChangeListener(onChecked);

		new Builder(PlaySelectActivity.this).setTitle("请选择").setView(view)
				.setOnKeyListener(onKey)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	private void showResultDialog(String msg) {
		// The share action sends the messsage field rather than msg; from the generate path both
		// hold the same text.
		new AlertDialog.Builder(this)
				.setTitle("您获得的幸运号码")
				.setMessage(msg)
				.setNeutralButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton("分享", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
						intent.putExtra(Intent.EXTRA_TEXT, "中国福彩幸运选号"
								+ messsage + " -- 中国福利彩票官方网站  http://www.cwl.gov.cn/");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The chooser, titled with the activity title, lets the user pick the app
						// that receives the text.
						startActivity(Intent.createChooser(intent, getTitle()));
					}
				}).show();
	}

	private void showDialog(String msg) {

		new Builder(PlaySelectActivity.this).setTitle("提示").setMessage(msg)
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	// 随机数
	private void RandomSsq() {
		// Draws six distinct main numbers in 1..33 and one extra number in 1..16, each as a
		// two-digit string.
		String number = "";
		redList.clear();
		blueList.clear();
		Random r = new Random();
		while (redList.size() < 6) {
			boolean flag = false;
			// nextInt(34) yields 0..33; a zero is rejected and drawn again.
			number = String.valueOf(r.nextInt(34));
			if (number.equals("0")) {
				continue;
			}
			// Zero padding makes the string order used by Collections.sort match numeric order:
			// "05" sorts before "12", while "5" would sort after it.
			if (number.length() == 1) {
				number = "0" + number;
			}
			// A repeated value is discarded, and the loop keeps drawing until six distinct values
			// exist.
			for (String red : redList) {
				if (red.equals(number)) {
					flag = true;
				}
			}
			if (!flag) {
				redList.add(number);
			}
		}
		Collections.sort(redList);
		while (blueList.size() < 1) {
			// nextInt(17) with zero rejected gives 1..16; a single value needs no duplicate check.
			number = String.valueOf(r.nextInt(17));
			if (number.equals("0")) {
				continue;
			}
			if (number.length() == 1) {
				number = "0" + number;
			}
			blueList.add(number);
		}
	}

	/**
	 * Seven distinct two-digit numbers in 1..30, sorted; blueList is emptied and stays empty, so
	 * lines carry no extra number.
	 */
	private void RandomQl7() {
		String number = "";
		redList.clear();
		blueList.clear();
		Random r = new Random();
		while (redList.size() < 7) {
			boolean flag = false;
			number = String.valueOf(r.nextInt(31));
			if (number.equals("0")) {
				continue;
			}
			if (number.length() == 1) {
				number = "0" + number;
			}
			for (String red : redList) {
				if (red.equals(number)) {
					flag = true;
				}
			}
			if (!flag) {
				redList.add(number);
			}
		}
		Collections.sort(redList);
	}

	/**
	 * Three distinct single digits from 0..9 kept in draw order, unpadded and unsorted; zero is
	 * allowed here, and blueList is left as it was.
	 */
	private void RandomD3() {
		String number = "";
		redList.clear();
		Random r = new Random();
		while (redList.size() < 3) {
			boolean flag = false;
			number = String.valueOf(r.nextInt(10));

			for (String red : redList) {
				if (red.equals(number)) {
					flag = true;
				}
			}
			if (!flag) {
				redList.add(number);
			}
		}
	}

	/**
	 * Count dialog: the minus and plus buttons step the field within 1..5, and confirming writes
	 * zhu, zhuTxt and bei.
	 */
	private void showDialogByBeiShu() {
		View view = LayoutInflater.from(PlaySelectActivity.this).inflate(
				R.layout.alert_dialog_beinum, null);
		beishu = (EditText) view.findViewById(R.id.beishu_edit);
		Button left = (Button) view.findViewById(R.id.leftCmd);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int b;
				try {
					// Text that is not an integer makes the stepper do nothing; otherwise the
					// value never drops below 1.
					b = Integer.parseInt(beishu.getText().toString().trim());
				} catch (NumberFormatException e) {
					return;
				}
				if (b > 1) {
					b--;
					beishu.setText(String.valueOf(b));
				}
			}
		});
		Button right = (Button) view.findViewById(R.id.rightCmd);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int b;
				try {
					b = Integer.parseInt(beishu.getText().toString().trim());
				} catch (NumberFormatException e) {
					return;
				}
				// The upper bound 5 matches the largest count offered.
				if (b < 5) {
					b++;
					beishu.setText(String.valueOf(b));
				}
			}
		});

		// Strips one leading zero, turning the initial "01" into "1"; confirmed values are stored
		// without one.
		if (bei.startsWith("0")) {
			bei = bei.substring(1);
		}
		beishu.setText(bei);

		new AlertDialog.Builder(PlaySelectActivity.this)
				.setTitle("请选择")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String s = beishu.getText().toString().trim();
						int count;
						try {
							// Input that is not an integer leaves zhu and zhuTxt unchanged. Other
							// input is held to 1..5, as the steppers hold it.
							count = Math.max(1, Math.min(5, Integer.parseInt(s)));
						} catch (NumberFormatException e) {
							return;
						}
						// zhuTxt shows the bare number; for example, typing 9 shows "5" and yields
						// five tickets.
						zhuTxt.setText(String.valueOf(count));
						zhu = count;
						bei = String.valueOf(count);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

}
