/*
 * Holds one quiz question's settings, answer fields and grading state. The question button, answer
 * fields, score, deduction and option flags are filled through setters. result starts as NOT_READY
 * and changes only through setResult. Items of a question group are chained through previous and
 * next links, which isFirstItemQuestionGroup and hasNextQuestionGroupItem read.
 */
package udk.android.reader.pdf.quiz;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.form.ButtonField;
import udk.android.reader.pdf.form.FormField;
import udk.android.util.AssignChecker;

public class QuizItem {
	public enum QuizType {
		SINGLE_RADIO,
		SINGLE_TEXT, // 정답이 하나인 문제 중 text필드인 문제
		SINGLE_COMBO,
		MULTI_CHECK,
		MULTI_TEXT,
		LINE,
		SPOT_DIFFERENCE,
		UNKNOWN
	}

	public enum QuizResult {
		CORRECT,
		WRONG,
		NOT_READY
	}

	private QuizType itemType;
	private String itemName; // 퀴즈 문제명
	private double itemScore; // 전체 배점
	private double itemDeduction; // 감점
	private String questionGroupName; // 문제가 속한 문제 그룹명

	/**
	 * These flags are only stored here and exposed through getters and setters.
	 */
	private boolean optionAnswerIgnoreOrder;
	private boolean optionAnswerIgnoreCase;
	private boolean gradetimeShowCorrect;

	private ButtonField question;
	/**
	 * Raw list holding FormField entries. getAnswers hands out this same list, so changes made
	 * through it alter the item.
	 */
	private ArrayList answers; // 정답 필드 목록

	private QuizResult result;

	/**
	 * Neighbours in the question-group chain; null marks either end.
	 */
	private QuizItem previousQuestionGroup;
	private QuizItem nextQuestionGroup;

	public QuizItem(String name) {
		this.itemName = name;
		this.answers = new ArrayList<>();
		this.result = QuizResult.NOT_READY;
	}

	public void addAnswer(FormField field) {
		this.answers.add(field);
	}

	public List<FormField> getAnswers() {
		return answers;
	}

	public double getItemDeduction() {
		return itemDeduction;
	}

	public String getItemName() {
		return itemName;
	}

	public double getItemScore() {
		return itemScore;
	}

	public QuizType getItemType() {
		return itemType;
	}

	public QuizItem getNextQuestionGroup() {
		return nextQuestionGroup;
	}

	public QuizItem getPrivousQuestionGroup() {
		return previousQuestionGroup;
	}

	public ButtonField getQuestion() {
		return question;
	}

	public String getQuestionGroupName() {
		return questionGroupName;
	}

	public QuizResult getResult() {
		return result;
	}

	/**
	 * Casts the first entry and throws IndexOutOfBoundsException if addAnswer was never called.
	 */
	public FormField getSingleAnswer() {
		return (FormField) answers.get(0);
	}

	public boolean hasNextQuestionGroupItem() {
		return nextQuestionGroup != null;
	}

	/**
	 * An item with no group name counts as first on its own. Otherwise it is first only when it
	 * has no previous link.
	 */
	public boolean isFirstItemQuestionGroup() {
		if(AssignChecker.isEmpty(questionGroupName)) {
			return true;
		}

		return previousQuestionGroup == null;
	}

	public boolean isGradetimeShowCorrect() {
		return gradetimeShowCorrect;
	}

	public boolean isOptionAnswerIgnoreCase() {
		return optionAnswerIgnoreCase;
	}

	public boolean isOptionAnswerIgnoreOrder() {
		return optionAnswerIgnoreOrder;
	}

	public void setGradetimeShowCorrect(boolean gradetimeShowCorrect) {
		this.gradetimeShowCorrect = gradetimeShowCorrect;
	}

	public void setItemDeduction(double itemDeduction) {
		this.itemDeduction = itemDeduction;
	}

	public void setItemScore(double itemScore) {
		this.itemScore = itemScore;
	}

	public void setItemType(QuizType type) {
		this.itemType = type;
	}

	public void setNextQuestionGroup(QuizItem item) {
		this.nextQuestionGroup = item;
	}

	public void setOptionAnswerIgnoreCase(boolean optionAnswerIgnoreCase) {
		this.optionAnswerIgnoreCase = optionAnswerIgnoreCase;
	}

	public void setOptionAnswerIgnoreOrder(boolean optionAnswerIgnoreOrder) {
		this.optionAnswerIgnoreOrder = optionAnswerIgnoreOrder;
	}

	public void setPrivousQuestionGroup(QuizItem item) {
		this.previousQuestionGroup = item;
	}

	public void setQuestion(ButtonField item) {
		this.question = item;
	}

	public void setQuestionGroupName(String questionGroupName) {
		this.questionGroupName = questionGroupName;
	}

	public void setResult(QuizResult result) {
		this.result = result;
	}
}
