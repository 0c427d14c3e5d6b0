package app.interop;

import callbacks.AlertDialog2;
import mapping.Mapper;
import mapping.MapperInput;

/**
 * Adapts an AlertDialog2 to Mapper by passing the input to invoke and returning its result.
 */
public final class FunctionAdapter implements Mapper {
    public final AlertDialog2 function;

    public FunctionAdapter(AlertDialog2 function) {
        this.function = function;
    }

    @Override
    public final Object apply(MapperInput input) {
        return this.function.invoke(input);
    }
}
