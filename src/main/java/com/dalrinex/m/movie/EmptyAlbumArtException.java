package com.dalrinex.m.movie;

/**
 * Checked exception that holds nothing beyond Throwable's message and cause.
 */
public class EmptyAlbumArtException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with a null detail message and no cause.
     */
    public EmptyAlbumArtException()
    {
       
    }
    
    /**
     * Construct a new <code>EmptyAlbumArtException</code> exception with the
     * specified detail message
     * @param reason the detail message for this exception
     */
    public EmptyAlbumArtException (String reason)
    {
        super(reason);
    }

    /**
     * Construct a new <code>EmptyAlbumArtException</code> exception with the
     * specified detail message and cause
     * @param detailMessage the detail message for this exception
     * @param cause the cause (which is saved for later retrieval by the
     *            {@link #getCause()} method). <code>null</code> is permitted,
     *            indicating that the cause is nonexistent or unknown.
     */
    public EmptyAlbumArtException (String detailMessage, Throwable cause)
    {
        super(detailMessage, cause);
    }

    /**
     * Construct a new <code>EmptyAlbumArtException</code> exception with the
     * specified cause
     * @param cause the cause (which is saved for later retrieval by the
     *            {@link #getCause()} method). <code>null</code> is permitted,
     *            indicating that the cause is nonexistent or unknown.
     */
    public EmptyAlbumArtException (Throwable cause)
    {
        super(cause);
    }
}
