package book;

/**
 * Where an opened book lives: the folder its files are unpacked in.
 */
public interface BookSource {

	String getBaseDir();
}
