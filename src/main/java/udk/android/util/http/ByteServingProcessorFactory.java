/*
 * Makes the processors that HttpConnection.newByteServingProcessor hands out.
 */
package udk.android.util.http;

public interface ByteServingProcessorFactory {

	ByteServingProcessor newByteServingProcessor();
}
