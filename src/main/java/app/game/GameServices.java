package app.game;

/**
 * What the game asks of the activity that hosts it: ads, dialogs, purchases, sign-in, scores,
 * achievements and analytics. AndroidLauncher implements it.
 */
public interface GameServices {
    /** Hides the banner; called when a screen other than the menus opens. */
    void hideAds();

    boolean isRewardedAdAvailable();

    boolean isInterstitialReady();

    boolean isShowingInterstitial();

    boolean isShowingRewardedAd();

    void showInterstitial();

    /** Shows a rewarded video; its reward comes back to the game under the given name. */
    void showRewardedVideo(String reward);

    void showDialog(int id);

    void showMessage(int id, int value);

    String getPrice(String productId);

    void purchase(String productId);

    void signIn();

    void signOut();

    void showLeaderboards();

    void submitScore(int board, int score);

    void unlockAchievement(String id);

    void incrementAchievement(String id, int steps);

    void setAchievementSteps(String id, int steps);

    void logCoinsEarned(int amount, String item);

    void logCoinsSpent(int amount, String item);
}
