/*
 * Builds one RadioGroup per question from the ini, in question order, inside a scroll area that
 * fills the space above the result line and the submit button. Each option's score rides in its
 * button's tag. Submit reads the groups back through answerGroups to sum the scores and pick a
 * level.
 */
package obnonia.qlmobile.trade.fund;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.tools.ConfigFile;

/**
 * 基金风险测评页面，嵌在FundFXCPActivity与理财交易的内容区中。题目、各选项的分值与风险等级
 * 取自 fund_fxcp.ini，提交后按总分显示测评结果。
 */
public class Layout_Fund_FXCP extends LinearLayout {
	private ConfigFile config;
	private ArrayList<RadioGroup> answerGroups = new ArrayList<RadioGroup>();
	private TextView resultText;

	public Layout_Fund_FXCP(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		config = new ConfigFile(context, "fund_fxcp.ini");

		ScrollView scroll = new ScrollView(context);
		LinearLayout questions = new LinearLayout(context);
		questions.setOrientation(VERTICAL);
		int count = config.getInt("question", "num", 0);
		for (int i = 1; i <= count; i++) {
			TextView question = new TextView(context);
			question.setTextColor(Color.BLACK);
			question.setText(i + "、" + config.getString("question", "q" + i, ""));
			questions.addView(question);
			RadioGroup group = new RadioGroup(context);
			// Options in a{i} are split on '|', and each one on its last colon into text and
			// score, so "A:B:3" shows "A:B" with score 3. Every entry must hold a colon with an
			// integer after the last one.
			for (String answer : config.getString("question", "a" + i, "").split("\\|")) {
				RadioButton button = new RadioButton(context);
				button.setTextColor(Color.BLACK);
				button.setText(answer.substring(0, answer.lastIndexOf(':')));
				button.setTag(Integer.valueOf(answer.substring(answer.lastIndexOf(':') + 1)));
				group.addView(button);
			}
			questions.addView(group);
			answerGroups.add(group);
		}
		scroll.addView(questions);
		// Height 0 with weight 1 lets the list take whatever space the result line and button
		// leave.
		addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		resultText = new TextView(context);
		resultText.setTextColor(Color.BLACK);
		addView(resultText);
		Button submit = new Button(context);
		submit.setText("提交");
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showResult();
			}
		});
		addView(submit);
	}

	/** 每题都选了才计分；总分所达到的最后一个等级即测评结果 **/
	private void showResult() {
		int score = 0;
		for (int i = 0; i < answerGroups.size(); i++) {
			RadioGroup group = answerGroups.get(i);
			// With nothing checked the id is -1 and the lookup returns null. RadioGroup gives each
			// added button an id, so the checked id finds the button.
			View checked = group.findViewById(group.getCheckedRadioButtonId());
			if (checked == null) {
				resultText.setText("请回答第" + (i + 1) + "题");
				return;
			}
			score += (Integer) checked.getTag();
		}
		String level = "";
		for (int i = 1; i <= config.getInt("level", "num", 0); i++) {
			String value = config.getString("level", "level" + i, "");
			// Each level entry is min,name. With level1 "0,A" and level2 "20,B", a score of 25
			// passes both and B is kept, so the entries must rise in min. If no min is reached,
			// the level stays empty.
			if (score >= Integer.parseInt(value.substring(0, value.indexOf(',')))) {
				level = value.substring(value.indexOf(',') + 1);
			}
		}
		resultText.setText("测评结果：" + level + "（得分" + score + "）");
	}
}
