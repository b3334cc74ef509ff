package unnamed;

public class Sink {
    
    /**
     * Accepts null or any objects and has no effect on them.
     */
    public static void release(Object...objects) {
        if(objects != null){
            // the objects are only walked through; nothing is closed here
            for (Object object : objects) {
            }
        }
    }
}
