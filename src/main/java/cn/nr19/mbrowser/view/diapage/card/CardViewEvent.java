/*
 * Host callbacks; CardPage calls diss after an entry opens something.
 */
package cn.nr19.mbrowser.view.diapage.card;

public interface CardViewEvent {
    void diss();
    void openUrl(String url);
}
