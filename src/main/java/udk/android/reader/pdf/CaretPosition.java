package udk.android.reader.pdf;

public class CaretPosition
{
	public CaretPosition(int wordIndex, int charIndex)
	{
		this.wordIndex = wordIndex;
		this.charIndex = charIndex;
	}

	public int wordIndex; //item index from word list
	public int charIndex; //char position in the word

	public CaretPosition endInWord()
	{
		// The end is marked by char index 1000, not by the word's real length.
		return new CaretPosition(wordIndex, 1000);
	}

	public CaretPosition startInWord()
	{
		return new CaretPosition(wordIndex, 0);
	}

	public String toString()
	{
		return wordIndex + "," + charIndex;
	}
}
