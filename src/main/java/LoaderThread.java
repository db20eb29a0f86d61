/**
 * Loads resources on its own thread: the first run reads settings, later runs unload old resources
 * first, and loadProgress reaches 100 only if no exception occurs.
 */
public class LoaderThread extends Thread {
    public void run() {
        try {
            GameScreen2.loadProgress = 0;
            if (Game.started) {
                GameScreen2.unloadResources();
            }
            else {
                GameScreen2.loadSettings();
                Game.started = true;
            }
            GameScreen2.loadResources();
            GameScreen2.loadProgress = 100;
        }
        catch (Exception e) {
        }
    }
}
