package app;

/**
 * What the canvas reaches of the rest of the app.
 */
public class AppContext {
    public startMiddlet midlet;
}
