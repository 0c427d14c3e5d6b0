package mapping;

/** The input of a Mapper (type only). */
public final class MapperInput {
}
