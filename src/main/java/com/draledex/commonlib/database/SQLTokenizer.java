package com.draledex.commonlib.database;

import com.draledex.commonlib.util.StringUtil;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * <pre>
 * The <code>SQLTokenizer</code> class takes an input stream
 * and parses it into "tokens", allowing the tokens to be
 * read one at a time.
 * This class treats the ';' character as an SQL statement delimiter
 *
 * </pre>
 * @see java.io.StreamTokenizer
 */
public class SQLTokenizer extends StreamTokenizer
{
    private int     lastTokenType = -1;
    private String  pendingQuery = null;
    private char	quoteChar = 0;

    /**
     * Create a tokenizer that parses the given character stream.
     *
     * @param reader A Reader that will provide the character stream to parse.
     */
    public SQLTokenizer( Reader reader )
    {
        super(reader);

        this.resetSyntax();
        this.slashStarComments(true);
        this.slashSlashComments(true);
        this.eolIsSignificant(true);
    }

    /**
     * this method if for test purpose
     *
     * @param argv shell input parameter
     */
    public static void main(String[] argv) throws IOException
    {
        FileReader reader = new FileReader("SQLTokenizer.sql");
        SQLTokenizer tokenizer = new SQLTokenizer( reader );

        int iQueryCnt = 0;
        while ( tokenizer.hasMoreQuery() )
        {
            System.out.println( "[" + (++iQueryCnt) + "]--------------------------\n" + tokenizer.nextQuery() );
        }
    }


    /**
     * This method Check if more Query statement
     *
     * @return boolean true if more Query statment exists
     */
    public boolean hasMoreQuery() throws IOException
    {
        if ( pendingQuery == null )
        {
            pendingQuery = nextQuery();
        }

        return ( null != pendingQuery );
    }

    /**
     * This method parses and returns the next query statement
     *
     * @return A String containing the query (not including any delimeter); or null if
     * the stream has withdrawn.
     * @exception IOException If an I/O error occurrs
     */
    public String nextQuery() throws IOException
    {
        String resultQuery = null;
        if ( null != pendingQuery )
        {
            resultQuery = pendingQuery;
            pendingQuery = null;

            return resultQuery;
        }

        StringBuffer sbResult = new StringBuffer();

        while ( nextToken() != TT_EOF )
        {
            switch ( ttype )
            {
                case TT_WORD:
                    sbResult.append( sval );
                    break;

                case TT_NUMBER:
                    sbResult.append( nval );
                    break;

                case TT_EOL:
                    sbResult.append( (char) '\n');
                    break;

                case ' ':
                    if ( this.lastTokenType != ' ' || quoteChar != 0 )
                    {
                        sbResult.append( (char) ' ');
                    }
                    break;

                case '\"':
                case '\'':
                    if ( quoteChar == 0 ) quoteChar = (char) ttype;
                    else if ( quoteChar == (char) ttype ) quoteChar = 0;
                    sbResult.append( (char) ttype );
                    this.slashStarComments( quoteChar == 0 );
                    this.slashSlashComments( quoteChar == 0 );

                    break;

                case ';':
                    if ( 0 == quoteChar )
                    {
                        resultQuery = sbResult.toString();
                        sbResult.setLength(0);

                        if ( StringUtil.assigned(resultQuery) )
                        {
                            return resultQuery;
                        }
                    }
                    else sbResult.append( (char) ttype );

                    break;

                default:
                    sbResult.append( (char) ttype );
            }

            lastTokenType = ttype;
        }

        resultQuery = sbResult.toString();
        sbResult.setLength(0);
        if ( StringUtil.assigned(resultQuery) )
        {
            return resultQuery;
        }

        return null;
    }

}
