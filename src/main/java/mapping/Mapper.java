package mapping;

/** Maps an input to a result. */
public interface Mapper {
    Object apply(MapperInput input);
}
