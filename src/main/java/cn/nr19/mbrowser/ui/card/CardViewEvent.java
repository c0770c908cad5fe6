package cn.nr19.mbrowser.ui.card;

/**
 * Callbacks that CardPage uses to open a URL and to call diss after an entry opens.
 */
public interface CardViewEvent {

    void openUrl( String url );

    void diss();
}
