/**
 * Stand-in for the outside launch SDK's callback interface, which no registry serves. The SDK
 * calls InitConstructor once its own start is finished.
 */
public interface ReCallStartApp {
    void InitConstructor();
}
