package br.com.cyletra.appbarber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EnderecosTest extends CarteiraAppTest {

    /** AddressActivity, which nothing opens, from its manifest entry after the client signs in. */
    private static AddressActivity enderecos() throws Exception {
        return (AddressActivity) open(new Intent(signIn("cliente@example.com", "senha123"), AddressActivity.class));
    }

    /** The client's saved addresses are listed; "+" and a row's edit button open the address map. */
    @Test
    public void clientSeesHerAddressesAndOpensTheMapForANewOneOrAnEdit() throws Exception {
        AddressActivity enderecos = enderecos();
        View casa = awaitRow(enderecos.findViewById(R.id.rv_address), "Casa");
        assertEquals(true, shows(casa, "01504-000") && shows(casa, "São Paulo - SP") && shows(casa, "Liberdade"));
        shadowOf(enderecos).clickMenuItem(R.id.item_novo_address);
        opened(enderecos, AddressMapActivity.class);
        casa.findViewById(R.id.btnServiceEdit).performClick();
        startedForResult(enderecos, AddressMapActivity.class.getName());
    }

    /** Deleting an address removes that address, and not the service that has the same code. */
    @Test
    public void deletingAnAddressRemovesItAndNoService() throws Exception {
        AddressActivity enderecos = enderecos();
        awaitRow(enderecos.findViewById(R.id.rv_address), "Casa").findViewById(R.id.btnServiceDelete).performClick();
        confirm(enderecos.getString(R.string.excluir_servico, "Casa"));
        awaitToast("Endereço excluído com sucesso.");
        assertEquals("0", backend.db.value("SELECT COUNT(*) FROM endereco"));
        assertEquals("1", backend.db.value("SELECT ativo FROM servico WHERE ser_codigo = 1"));
    }

    /**
     * NewAddress, which nothing opens, from its manifest entry: it asks for what is missing, then saves (as a service);
     * a chosen professional who left the staff meanwhile is not linked, and that is told.
     */
    @Test
    public void newAddressOpensFromItsEntryAndSaves() throws Exception {
        Activity home = signIn("gestor@example.com", "senha123");
        NewAddress novo = (NewAddress) open(new Intent(home, NewAddress.class));
        novo.findViewById(R.id.btnConfirmar).performClick();
        awaitToast(novo.getString(R.string.informe_descricao));
        ((EditText) novo.findViewById(R.id.servico_descricao)).setText("Hidratação");
        ((EditText) novo.findViewById(R.id.servico_valor)).setText("5000");
        novo.findViewById(R.id.tempo_servico).performClick();
        row(awaitDialog(novo.getString(R.string.informe_tempo)).getWindow().getDecorView(), "45 minutos").performClick();
        await("the professionals", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog.isShowing() && row(dialog.getWindow().getDecorView(), "Rafael Lima") != null) {
                return true;
            }
            novo.findViewById(R.id.profissionais_layout).performClick();
            return false;
        });
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rafael Lima").performClick();
        backend.db.update("UPDATE perfil SET ativo = '0' WHERE pes_codigo = 4");
        novo.findViewById(R.id.btnConfirmar).performClick();
        await("the screen to close", novo::isFinishing);
        assertEquals("50.00 45", backend.db.value("SELECT valor || ' ' || intervalo_padrao FROM servico WHERE descricao = 'Hidratação'"));
        awaitToast("Serviço ou profissional não encontrado.");
    }
}
