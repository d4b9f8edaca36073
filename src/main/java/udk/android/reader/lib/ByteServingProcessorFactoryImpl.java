/*
 * Creates a new ByteServingProcessorImpl on each call, handing every one the Context given at
 * construction, which it uses to show error toasts.
 */
package udk.android.reader.lib;

import android.content.Context;

import udk.android.util.http.ByteServingProcessor;
import udk.android.util.http.ByteServingProcessorFactory;

public class ByteServingProcessorFactoryImpl implements ByteServingProcessorFactory{
    private Context context;
    
    public ByteServingProcessorFactoryImpl(Context context){
        this.context = context;
    }
    
    public ByteServingProcessor newByteServingProcessor() {
        return new ByteServingProcessorImpl(context);
    }
}
