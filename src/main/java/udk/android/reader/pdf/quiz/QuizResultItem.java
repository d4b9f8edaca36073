/*
 * Holds the outcome of one quiz entry: page, name, entered values, correct answers and a
 * QuizResult. Both constructors go through the setters. The lists are stored and returned as the
 * same references that were passed in.
 */
package udk.android.reader.pdf.quiz;

import java.util.List;

public class QuizResultItem {
    /**
     * Both lists stay null when the no-argument constructor is used.
     */
    private List<String> correctAnswer;
    private List<String> value;
    private QuizItem.QuizResult result;
    private String name;
    private int page;

    public QuizResultItem() {
        // Defaults are page 0, a null name and lists, and result NOT_READY.
        this(0, null, null, null, QuizItem.QuizResult.NOT_READY);
    }

    public QuizResultItem(int page, String name, List<String> value, List<String> correctAnswer, QuizItem.QuizResult result) {
        setPage(page);
        setName(name);
        setValue(value);
        setCorrectAnswer(correctAnswer);
        setResult(result);
    }

    public List<String> getCorrectAnswer() {
        return correctAnswer;
    }

    public String getName() {
        return name;
    }

    public int getPage() {
        return page;
    }

    public QuizItem.QuizResult getResult() {
        return result;
    }

    public List<String> getValue() {
        return value;
    }

    public void setCorrectAnswer(List<String> correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setResult(QuizItem.QuizResult result) {
        this.result = result;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }
}
