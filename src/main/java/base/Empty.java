package base;

/**
 * A value-less result type, like Void or kotlin.Unit; callbacks that must return something
 * return null of this type.
 */
public final class Empty {
    private Empty() {
    }
}
