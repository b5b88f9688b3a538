package zoom;

/**
 * The scale at which the last zoom of a drawing screen ended.
 */
public class ZoomConfig {
    public static float endscale;
}
