package udk.android.util.http;

/**
 * Holds the factory of the processors that read documents over HTTP.
 */
public class HttpConnection {

	private static ByteServingProcessorFactory byteServingProcessorFactory;

	public static void setByteServingProcessorFactory(ByteServingProcessorFactory factory) {
		byteServingProcessorFactory = factory;
	}

	public static ByteServingProcessor newByteServingProcessor() {
		return byteServingProcessorFactory == null ? null : byteServingProcessorFactory.newByteServingProcessor();
	}
}
