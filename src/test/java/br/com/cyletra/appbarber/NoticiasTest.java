/*
 * Walks the news flow from the home's Noticias button through to a single item. The list loads
 * from the salon, and tapping an unread item marks it read in noticia_usuario. NewsActivity then
 * shows the item, opens its picture in Anexo, and shares the text and picture through a chooser.
 * read polls the database row behind the unread state.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The salon's news (Noticias, NewsActivity). */
public class NoticiasTest extends ClientAppTest {

    /** Job 23: the news list comes from the salon; opening an unread item marks it read and shows it, ready to share. */
    @Test
    public void newsItemOpensMarkedReadAndSharesItsTextAndPicture() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        forgetStarted(home);
        home.findViewById(R.id.btnNoticias).performClick();
        Noticias noticias = follow(home, Noticias.class);
        RecyclerView list = recycler(noticias.findViewById(R.id.ListaNoticias));
        // The list fills asynchronously. Two children means both of the salon's news items are
        // bound.
        waitFor("the news", () -> list.getAdapter() != null && list.getChildCount() == 2);

        row(list, "Terça da barba").performClick();
        // nus_codigo 2 is this client's row for the item tapped.
        waitFor("the item marked read", () -> read(2));
        Activity news = follow(noticias, NewsActivity.class);
        assertEquals("Terça da barba", ((TextView) news.findViewById(R.id.titleNews)).getText().toString());
        assertEquals("Toda terça-feira a barba sai com 20% de desconto. Agende pelo aplicativo!",
                ((TextView) news.findViewById(R.id.textNews)).getText().toString());

        news.findViewById(R.id.imgNews).performClick();
        Intent anexo = shadowOf(news).getNextStartedActivity();
        assertEquals(Anexo.class.getName(), anexo.getComponent().getClassName());
        assertEquals(Utils.HOST_S3 + "noticia-terca-da-barba.jpg", anexo.getStringExtra("url"));

        news.findViewById(R.id.iconShareNews).performClick();
        // peekNextStartedActivity does not consume the Intent, so the same chooser is still there
        // for the next line.
        waitFor("the share sheet", () -> shadowOf(news).peekNextStartedActivity() != null);
        // The chooser wraps the real share Intent in EXTRA_INTENT.
        Intent share = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a newline, then the body.
        assertEquals("Terça da barba\nToda terça-feira a barba sai com 20% de desconto. Agende pelo aplicativo!",
                share.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("br.com.cyletra.appbarber.provider", picture.getAuthority());
        // A non-null stream shows that the shared picture exists behind the provider's content
        // URI.
        assertNotNull(news.getContentResolver().openInputStream(picture));
    }

    /**
     * Wraps the query for use inside waitFor lambdas, which cannot throw checked exceptions.
     * Returns true only when lida is "1".
     */
    private boolean read(int nuscodigo) {
        try {
            return backend.db.value("SELECT lida FROM noticia_usuario WHERE nus_codigo = ?", nuscodigo).equals("1");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
