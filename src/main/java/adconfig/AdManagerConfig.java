/*
 * Holds the game id that AdManager puts into each request agent.
 */
package adconfig;

public class AdManagerConfig {
    private String gameId;

    public AdManagerConfig(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }
}
