/*
 * Drives a profile-photo change from start to finish. A tap on the drawer header's photo offers
 * choices, and the gallery result is fed back to the home. ControlaImagem then rotates and sends
 * the image. Finally the test checks the stored URL, the usuario row and the uploaded bytes. The
 * permissions are granted first so that no request interrupts the flow.
 */
package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's own profile photo, changed from the drawer header (ControlaImagem, ProcessoEnviaArquivo). */
public class FotoPerfilTest extends ClientAppTest {

    /** Job 25: a photo picked from the gallery is uploaded and becomes the user's photo. */
    @Test
    public void photoPickedFromTheGalleryBecomesTheProfilePhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = signIn("julia@example.com", "senha123");
        ((View) home.findViewById(R.id.fotoCliente).getParent()).performClick();
        chooseItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        // Runs before the result is delivered, so that what follow inspects next is what the
        // gallery result started.
        forgetStarted(home);
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, pickedPhoto(home));

        Activity controla = follow(home, ControlaImagem.class);
        shadowOf(controla).clickMenuItem(R.id.rotate_imagem);
        View photo = controla.findViewById(R.id.imagemControl);
        controla.findViewById(R.id.fab).performClick();
        // Sending ends by finishing ControlaImagem, so isFinishing marks the upload as done.
        waitFor("the photo sent", controla::isFinishing);

        String url = new Funcoes(home).RecuperaPreferencias("imagemCliente");
        // The URL must be the storage host followed by the user's code 601, and must end in .png.
        assertTrue(url, url.startsWith(Utils.HOST_S3 + "601-") && url.endsWith(".png"));
        assertEquals(url, backend.db.value("SELECT imagem FROM usuario WHERE usu_codigo = 601"));
        // The storage key is the URL without its host prefix.
        byte[] stored = backend.stored(url.substring(Utils.HOST_S3.length()));
        assertTrue("the photo was not uploaded", stored != null && stored.length > 0);
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(stored));
        // Worked numbers: a quarter turn swaps width and height, then both are scaled by 0.4. A
        // view 300 wide and 500 tall gives an expected 200x120, which is matched against the sent
        // image's width x height.
        assertEquals("turned a quarter, 40% of its size", (int) (photo.getHeight() * 0.4f) + "x" + (int) (photo.getWidth() * 0.4f),
                sent.getWidth() + "x" + sent.getHeight());
    }
}
