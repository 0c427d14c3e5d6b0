package app.interop;

import kotlin.jvm.functions.Function1;
import mapping.Mapper;
import mapping.MapperInput;

/**
 * Adapts a Function1 to Mapper by passing the input to invoke and returning its result.
 */
public final class FunctionAdapter implements Mapper {
    public final Function1 function;

    public FunctionAdapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(MapperInput input) {
        return this.function.invoke(input);
    }
}
