/*
 * Fragment form that adds one product line to the order whose code arrives as the "comCodigo"
 * argument. On creation it starts two background loads that fill the product and professional
 * lists and build the filter adapters that the pick dialogs show. Picking a product fills its unit
 * price and decides whether a professional must be chosen. Quantity and unit price edits and the
 * two mutually exclusive checkboxes all lead to calculaValorTotal, whose total the save button
 * reads back. Saving may first ask for a password, then sends the line to the server and closes
 * the activity when the server reports success.
 */
package br.com.cyletra.appbarber.fragments

import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper

import br.com.cyletra.appbarber.Funcoes
import br.com.cyletra.appbarber.JSONParser
import br.com.cyletra.appbarber.R
import br.com.cyletra.appbarber.Utils
import br.com.cyletra.appbarber.adapters.FilterAdapter
import br.com.cyletra.appbarber.buscaParametro
import br.com.cyletra.appbarber.domain.FilterLV
import br.com.cyletra.appbarber.domain.ValoresComboProdutos
import br.com.cyletra.appbarber.showAlertCustomView

import com.afollestad.materialdialogs.MaterialDialog
import com.malinskiy.superrecyclerview.SuperRecyclerView
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView

import customfonts.MyButton
import customfonts.MyEditText2
import customfonts.MyEditText3
import customfonts.MyTextView2

import java.text.DecimalFormat
import java.text.NumberFormat

import org.json.JSONException

import pl.droidsonroids.gif.GifImageView

/**
 * Holds the form state shared by the view listeners, the background tasks and the pick dialogs;
 * the fields below are read and written from several of these places.
 */
class TabNovoItemProduto : Fragment() {
    /**
     * Value of the "id" preference; it is sent with every server request.
     */
    private var id_2: String? = null
    private var comCodigo: String? = null
    /**
     * Mirrors the cortesia and "para uso" checkboxes; the checkbox listeners keep these flags in
     * step and never leave both true.
     */
    private var isCortesia = false
    private var isParaUso = false
    private var adpFilterProduto: FilterAdapter? = null
    private var adpFilterProfissional: FilterAdapter? = null
    /**
     * Re-entry guard shared by both text watchers: it is set before the watcher rewrites its own
     * field, so the nested onTextChanged call that setText causes returns at once.
     */
    internal var mIsUpdating = false

    /**
     * Code of the chosen product and of the chosen professional; produtoSelected stays null until
     * a product is picked, and the save button refuses to proceed while it is null.
     */
    internal var produtoSelected: String? = null
    internal var profissionalSelected: String? = null
    /**
     * Catalogue unit price of the chosen product, parsed when it is picked; at save time it is
     * compared with the typed price to decide whether the password check is needed.
     */
    private var valorUnitario = 0f
    /**
     * filterListProduto and listProdutos are filled in the same loop, one entry each per server
     * row, so a product code can be looked up in listProdutos after it is picked in the filter
     * list.
     */
    private var filterListProfissional: ArrayList<FilterLV> = ArrayList()
    private var filterListProduto: ArrayList<FilterLV> = ArrayList()
    /**
     * Current quantity, kept between 1 and 10000 by the plus and minus buttons; the quantity
     * watcher also writes it.
     */
    internal var quantidadeProduto = 1
    private var listProdutos = ArrayList<ValoresComboProdutos>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mContext = this.context
        val c = Funcoes(context)
        id_2 = c.RecuperaPreferencias("id")
        val view = inflater.inflate(R.layout.tab_novo_item_produto, container, false)
        val decimalFormat = DecimalFormat("0.00")
        val format = NumberFormat.getIntegerInstance()

        // comCodigo is read only from the arguments, so without arguments the insert request sends
        // a null order code.
        val bundle = this.arguments
        if (bundle != null)
            comCodigo = bundle.getString("comCodigo")
        view.findViewById<IconicsImageView>(R.id.quantidade_icon_minus).icon =
            IconicsDrawable(context).icon(FontAwesome.Icon.faw_minus_circle)
                .color(Color.BLACK).sizeDp(20)
        view.findViewById<IconicsImageView>(R.id.quantidade_icon_plus).icon =
            IconicsDrawable(context).icon(FontAwesome.Icon.faw_plus_circle)
                .color(Color.BLACK).sizeDp(20)

        // Shows the starting quantity of 1 before any listener is attached, so this setText
        // triggers no watcher.
        view.findViewById<MyEditText2>(R.id.quantidade_txt).setText(quantidadeProduto.toString())

        view.findViewById<MyEditText2>(R.id.produto_descricao).setOnClickListener {
            openDialogProdutos(mContext, view)
        }

        view.findViewById<MyEditText2>(R.id.profissional_descricao).setOnClickListener {
            openDialogProfissional(mContext, view)
        }

        view.findViewById<IconicsImageView>(R.id.quantidade_icon_minus).setOnClickListener {
            var quantidade_txt: MyEditText2 = view.findViewById(R.id.quantidade_txt)
            diminuiQtd(quantidade_txt, view)
        }

        view.findViewById<IconicsImageView>(R.id.quantidade_icon_plus).setOnClickListener {
            var quantidade_txt: MyEditText2 = view.findViewById(R.id.quantidade_txt)
            aumentaQtd(quantidade_txt, view)
        }

        // Tapping the row flips the checkbox from the stored flag; the checkbox listener then
        // updates the flag.
        view.findViewById<RelativeLayout>(R.id.cortesia_layout).setOnClickListener {
            view.findViewById<CheckBox>(R.id.cbCortesia).isChecked = !isCortesia
        }

        view.findViewById<RelativeLayout>(R.id.parauso_layout).setOnClickListener {
            view.findViewById<CheckBox>(R.id.cbParaUso).isChecked = !isParaUso
        }

        // Checking cortesia unchecks "para uso". That setChecked fires the other listener, which
        // clears its own flag and recomputes before this one does the same.
        view.findViewById<CheckBox>(R.id.cbCortesia).setOnCheckedChangeListener { buttonView, isChecked ->
            isCortesia = isChecked
            if (isParaUso && isChecked) {
                view.findViewById<CheckBox>(R.id.cbParaUso).isChecked = false
                isParaUso = false
            }
            calculaValorTotal(view)
        }
        view.findViewById<CheckBox>(R.id.cbParaUso).setOnCheckedChangeListener { buttonView, isChecked ->
            isParaUso = isChecked
            if (isChecked && isCortesia) {
                view.findViewById<CheckBox>(R.id.cbCortesia).isChecked = false
                isCortesia = false
            }
            calculaValorTotal(view)
        }

        // Keeps the quantity field a plain positive integer and recomputes the total on each edit.
        view.findViewById<MyEditText2>(R.id.quantidade_txt).addTextChangedListener(object :
            TextWatcher {
            var mText: MyEditText2? = view.findViewById<MyEditText2>(R.id.quantidade_txt)

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Moves the cursor to the end so the typed digit is appended.
                if (mText != null) mText!!.setSelection(mText!!.getText().toString().length)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A nested call caused by the setText below: clear the guard and skip it.
                if (mIsUpdating) {
                    mIsUpdating = false
                    return
                }

                mIsUpdating = true
                val value = s.toString()

                /* Remove qualquer coisa que não seja dígito para evitar erros de formatação  */
                val cleanString = value.replace("[^\\d]".toRegex(), "")

                try {
                    // An empty field (all characters removed) falls back to quantity 1, which the
                    // field also shows.
                    this@TabNovoItemProduto.quantidadeProduto = if (cleanString == "") {
                        /* Se não tivermos digitos ('') voltamos o campo para 1  */
                        mText!!.setText("1")
                        1
                    } else {
                        /* Transforma o numero que está no EditText em numérico  */
                        val parsed = Integer.parseInt(cleanString)

                        /* Formata o número como inteiro  */
                        val formattedValue = format.format(parsed)

                        this@TabNovoItemProduto.quantidadeProduto =
                            formattedValue.replace(" ", "").replace(".", "")
                                .toInt()

                        /* Coloca o numero já formatado no EditText  */
                        if (mText!!.getText().toString() != formattedValue) {
                            mText!!.setText(
                                this@TabNovoItemProduto.quantidadeProduto.toString()
                            )
                        }
                        this@TabNovoItemProduto.quantidadeProduto
                    }
                } catch (ex: Exception) {
                    mText!!.setText("1")
                    this@TabNovoItemProduto.quantidadeProduto = 1
                }
                // Rewriting the text can move the cursor, so it is put back at the end before the
                // total is recomputed.
                mText!!.setSelection(mText!!.getText().toString().length)
                calculaValorTotal(view)
                mIsUpdating = false
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Treats the typed digits as cents: typing 1, 2, 5, 0 gives 1250, which is divided by 100
        // and formatted with two decimals, e.g. "12,50" where the locale uses a comma.
        view.findViewById<MyEditText2>(R.id.valor_unit_text).addTextChangedListener(object :
            TextWatcher {
            var mText: MyEditText2? = view.findViewById<MyEditText2>(R.id.valor_unit_text)

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (mText != null) mText!!.setSelection(mText!!.getText().toString().length)

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (mIsUpdating) {
                    mIsUpdating = false
                    return
                }

                // Same guard as the quantity watcher; both watchers share this one flag.
                mIsUpdating = true
                val value = s.toString()

                /* Remove qualquer coisa que não seja dígito para evitar erros de formatação  */
                val cleanString = value.replace("[^\\d]".toRegex(), "")

                try {
                    /* Transforma o numero que está no EditText em numérico  */
                    val parsed = java.lang.Double.parseDouble(cleanString)

                    /* Dividimos por 100 para considerar os centavos e formatamos com
                       duas casas decimais.  */
                    val formattedValue = decimalFormat.format(parsed / 100)

                    /* Coloca o numero já formatado no EditText  */
                    if (mText!!.getText().toString() != formattedValue)
                        // The text put into the field has spaces and dots removed from the
                        // formatted value.
                        mText!!.setText(
                            formattedValue.toString().replace(" ", "")
                                .replace(".", "")
                        )
                } catch (ex: Exception) {
                }
                mText!!.setSelection(mText!!.getText().toString().length)
                calculaValorTotal(view)
                mIsUpdating = false
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Reads the form back and sends the line, after optional password confirmation.
        view.findViewById<MyButton>(R.id.btnSalvarNovoPro).setOnClickListener {
            if (produtoSelected == null) {
                Toast.makeText(
                    context,
                    context?.getResources()?.getString(R.string.selecione_produto),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                var valorUnit = view.findViewById<MyEditText2>(R.id.valor_unit_text).text.toString()
                // Removes the currency text, turns the decimal comma into a dot and drops any
                // leftover "R", so "12,50" becomes "12.50".
                valorUnit = valorUnit.replace(
                    context!!.resources.getString(R.string.txtDinheiro),
                    ""
                ).replace(",", ".").replace("R", "")
                // A unit price that still does not parse stops the save with a message.
                val valorUnit2 = valorUnit.toFloatOrNull() ?: run {
                    Toast.makeText(context, context?.resources?.getString(R.string.informe_valor), Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                // The total is taken from the label calculaValorTotal wrote, cleaned the same way
                // as the unit price.
                var valorTot = view.findViewById<MyTextView2>(R.id.produto_valor_total).text.toString()
                valorTot = valorTot.replace(
                    context!!.resources.getString(R.string.txtDinheiro),
                    ""
                ).replace(",", ".").replace("R", "")
                val qtd = view.findViewById<MyEditText2>(R.id.quantidade_txt).text.toString()
                // Sent as the "venda" flag: "0" when the item is for use, "1" otherwise.
                val isPruso = if (isParaUso) {
                    "0"
                } else {
                    "1"
                }
                val isCort = if (isCortesia) {
                    "1"
                } else {
                    "0"
                }

                /* Parâmetro 41: hash MD5 da senha exigida para alterar o valor unitário  */
                val discountPassword = buscaParametro(mContext!!, "41")
                // The password is asked only when the parameter is set, the item is not for use
                // and the typed price differs from the catalogue price, e.g. 10.0 typed against
                // 12.5 stored.
                if (discountPassword != "" && !isParaUso && valorUnit2 != valorUnitario) {
                    val viewDiscount = layoutInflater.inflate(R.layout.view_discount_password, null, false)
                    // The confirm handler keeps the dialog open on an empty or wrong password;
                    // only a matching hash closes it and starts the insert.
                    showAlertCustomView(context!!, null, viewDiscount, context!!.getString(R.string.btn_confirmar), context!!.getString(R.string.btn_cancelar), false,
                            { dialog: MaterialDialog ->
                                val discountPasswordEdt = viewDiscount.findViewById<MyEditText3>(R.id.edt_discount_password)
                                if (discountPasswordEdt.text.toString() == "") {
                                    Toast.makeText(mContext, mContext.resources.getString(R.string.informe_senha_desconto), Toast.LENGTH_LONG).show()
                                } else if (c.MD5(discountPasswordEdt.text.toString()) == discountPassword) {
                                    dialog.cancel()
                                    // Argument order must match the params indexes read in
                                    // ProcessoInsereProdutoComanda: product, quantity, venda flag,
                                    // total, unit price, cortesia, professional.
                                    ProcessoInsereProdutoComanda(mContext).execute(produtoSelected, qtd, isPruso, valorTot, valorUnit, isCort, profissionalSelected)
                                } else {
                                    Toast.makeText(mContext, mContext.resources.getString(R.string.senha_desconto_invalida), Toast.LENGTH_LONG).show()
                                }
                            },
                            { dialog: MaterialDialog ->
                                dialog.cancel()
                            }, false).show()
                } else {
                    ProcessoInsereProdutoComanda(mContext).execute(produtoSelected, qtd, isPruso, valorTot, valorUnit, isCort, profissionalSelected)
                }

            }

        }



        // Both loads start together with the same id; until each finishes, its adapter is null and
        // its pick dialog shows an empty list.
        ProcessoProduto(context).execute(id_2)
        ProcessoProfissional(context).execute(id_2)

        return view
    }

    /**
     * Lowers the quantity by one, never below 1. The setText also fires the quantity watcher,
     * which recomputes the total as well.
     */
    fun diminuiQtd(quantidade_txt: MyEditText2, mView: View) {
        if (this.quantidadeProduto > 1) {
            this.quantidadeProduto--
            quantidade_txt.setText(this.quantidadeProduto.toString())
            calculaValorTotal(mView)
        }
    }

    /**
     * Raises the quantity by one up to a ceiling of 10000.
     */
    fun aumentaQtd(quantidade_txt: MyEditText2, mView: View) {
        if (this.quantidadeProduto < 10000) {
            this.quantidadeProduto++
            quantidade_txt.setText(this.quantidadeProduto.toString())
            calculaValorTotal(mView)
        }
    }

    /**
     * Writes quantity times unit price into the total label, or 0.00 when the item is for use or a
     * courtesy. Example: "12,50" and quantity 3 give 1250 cents, times 3 is 3750, divided by 100
     * is 37.50.
     */
    fun calculaValorTotal(view: View) {
        if (view.findViewById<CheckBox>(R.id.cbParaUso).isChecked) {
            view.findViewById<MyTextView2>(R.id.produto_valor_total).setText(String.format("%.2f", 0.0))
        } else if (view.findViewById<CheckBox>(R.id.cbCortesia).isChecked) {
            view.findViewById<MyTextView2>(R.id.produto_valor_total).setText(String.format("%.2f", 0.0))
        } else {
            // If either field is empty, the label keeps its previous value.
            if (view.findViewById<MyEditText2>(R.id.quantidade_txt).text.toString() != ""
                && view.findViewById<MyEditText2>(R.id.valor_unit_text).text.toString() != ""
            ) {
                // Removing spaces, dots and commas leaves the price as a whole number of cents.
                var txtValorUnit: String = view.findViewById<MyEditText2>(R.id.valor_unit_text).text.toString().replace(" ", "").replace(".","").replace(",","")

                var  txtValorUnit2 = txtValorUnit.replace(getString(R.string.txtDinheiro),"")

                var valorUnit3: Double
                var valorUnit4: Double
                var qtd: Int

                /* Remove espaços e caracteres de controle do início e do fim  */
                var first = 0
                var last = txtValorUnit2.length - 1
                var blankFound = false;
                // Trims characters at or below space from both ends: first advances past leading
                // ones, then last moves back past trailing ones, e.g. "  1250 " gives first 2,
                // last 5 and "1250".
                while (first <= last) {
                    val charAtFirst = txtValorUnit2[if (!blankFound) first else last]
                    val leadBlank = charAtFirst.toInt() <= ' '.toInt()
                    if (!blankFound) {
                        if (!leadBlank) {
                            blankFound = true;
                        } else {
                            first++
                        }
                    } else if (leadBlank) {
                        last--
                    } else {
                        break
                    }
                }

                if (first != 0 || last != txtValorUnit2.length - 1) {
                    txtValorUnit2 = txtValorUnit2.subSequence(first, last+1).toString()
                }

                Log.e("txtValorUnit",txtValorUnit2.replace(" ".toRegex(),"")+"|")

                // Non-breaking spaces are not at or below space, so the trim leaves them and they
                // are removed here.
                txtValorUnit2 = txtValorUnit2.replace("\u00A0", "")
                txtValorUnit2 = txtValorUnit2.replace(".", "")
                valorUnit3 = txtValorUnit2.toDouble()
                qtd = view.findViewById<MyEditText2>(R.id.quantidade_txt).text.toString().replace(".", "").toInt()
                // Division by 100 turns cents back into currency units; the label uses the default
                // locale's decimal separator.
                valorUnit4 = (valorUnit3 * qtd) / 100
                view.findViewById<MyTextView2>(R.id.produto_valor_total)
                    .setText(String.format("%.2f", valorUnit4).replace(" ".toRegex(), ""))
            }
        }
    }

    /**
     * Loads the product catalogue for the given id off the main thread and builds the product
     * filter adapter on the main thread.
     */
    inner class ProcessoProduto(private val context: Context?) :
        AsyncTask<String, String, Boolean>() {

        override fun doInBackground(vararg params: String): Boolean? {
            val id = params[0]

            var url = Utils.API_APP+"buscaProdutov3"

            url += "?api_key=" + Utils.API_KEY
            url += "&id=" + id
            url += "&tipo=2"

            // Logs the URL with the API key masked.
            Log.e("URL Produto1", url.replace("?api_key=" + Utils.API_KEY, "?api_key=***"))

            val parser = JSONParser()
            val json = parser.getJSONFromUrl(url)

            val tag_result = "result"

            if (json != null) {


                try {
                    val jsonArray = json.getJSONArray(tag_result)

                    // Both lists are cleared together so their entries stay aligned by index.
                    listProdutos.clear()
                    filterListProduto.clear()

                    for (i in 0..jsonArray.length() - 1) {
                        val filter = FilterLV()
                        val produtos = ValoresComboProdutos()

                        val c = jsonArray.getJSONObject(i)

                        val CCO_codigo = c.getString("Pro_Codigo")
                        filter.filter_cod = CCO_codigo

                        val Per_Nome = c.getString("Pro_Descricao")
                        filter.filter_text = Per_Nome

                        var Per_codigo = c.getString("Pro_Figura");
                        filter.filter_image = Per_codigo;

                        Per_codigo = c.getString("Pro_Codigo")
                        produtos.codigo = Per_codigo

                        Per_codigo = c.getString("Pro_Descricao")
                        produtos.descricao = Per_codigo

                        Per_codigo = c.getString("Pro_Figura")
                        produtos.figura = Per_codigo

                        Per_codigo = c.getString("Pro_Valor")
                        produtos.valor = Per_codigo

                        Per_codigo = c.getString("Comissao")
                        produtos.comissao = Per_codigo

                        filterListProduto.add(filter)
                        listProdutos.add(produtos)
                    }

                } catch (e: JSONException) {
                    // A malformed response is only logged; rows read before the error stay in the
                    // lists.
                    e.printStackTrace()
                }

            }
            // Progress is published even when the response is null or malformed, so the loading
            // image is hidden and the field enabled with whatever lists exist.
            publishProgress()
            return true
        }

        /**
         * Runs on the main thread; view is the fragment's view and may be null after it is
         * destroyed, hence the null-safe calls.
         */
        override fun onProgressUpdate(vararg values: String) {

            view?.findViewById<GifImageView>(R.id.loading_produto)?.visibility = View.GONE
            if (view?.findViewById<MyEditText2>(R.id.produto_descricao) != null)
                view!!.findViewById<MyEditText2>(R.id.produto_descricao).hint = context?.resources?.getString(R.string.txtProduto)

            view?.findViewById<MyEditText2>(R.id.produto_descricao)?.isEnabled = true

            // The adapter is built only here, so the product dialog has items only after this load
            // ends.
            adpFilterProduto = FilterAdapter(this.context, filterListProduto)

        }
    }

    /**
     * Loads the professionals for the given id and builds their filter adapter, in the same way as
     * ProcessoProduto but without a loading image or a parallel detail list.
     */
    inner class ProcessoProfissional(private val context: Context?) :
        AsyncTask<String, String, Boolean>() {

        override fun doInBackground(vararg params: String): Boolean? {

            val id = params[0]

            var url = Utils.HOST_URL_SSL+"/Service.php?metodo=buscaProfissionais"
            url += "&id=" + id
            Log.e("URL Produto1", url)

            val parser = JSONParser()
            val json = parser.getJSONFromUrl(url)

            val tag_result = "profissionais"

            if (json != null) {

                try {
                    val objJson = json.getJSONArray(tag_result)
                    filterListProfissional.clear()

                    for (i in 0..objJson.length() - 1) {
                        val filter = FilterLV()
                        val c = objJson.getJSONObject(i)

                        val CCO_codigo = c.getString("Pes_Codigo")
                        filter.filter_cod = CCO_codigo

                        val Per_Nome = c.getString("Pes_Nome")
                        filter.filter_text = Per_Nome

                        val Per_codigo = c.getString("PAF_Imagem");
                        filter.filter_image = Per_codigo;

                        filterListProfissional.add(filter)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            // Published on every path so the professional field is enabled even after a failed
            // load.
            publishProgress()
            return true
        }

        override fun onProgressUpdate(vararg values: String) {

            if (view?.findViewById<MyEditText2>(R.id.profissional_descricao) != null)
                view!!.findViewById<MyEditText2>(R.id.profissional_descricao).hint = context?.resources?.getString(R.string.txtProfissional)

            view?.findViewById<MyEditText2>(R.id.profissional_descricao)?.isEnabled = true
            adpFilterProfissional = FilterAdapter(this.context, filterListProfissional)

        }
    }

    /**
     * Opens a searchable list of products over the loaded adapter. Text typed in the search box
     * filters the adapter as it changes.
     */
    fun openDialogProdutos(context: Context?, mView: View) {
        if (context != null) {
            val builder = AlertDialog.Builder(context)
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.filter_general, null)

            val superRecycler = view.findViewById<SuperRecyclerView>(R.id.rv_filter_any)
            val txtTexto = view.findViewById<TextView>(R.id.edt_filter_any)
            view.findViewById<MyTextView2>(R.id.toolbar_title_filter).text = context.resources.getString(R.string.selecione_produto)

            txtTexto.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    adpFilterProduto?.filter?.filter(s.toString())
                }

                override fun afterTextChanged(editable: Editable) {}
            })

            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = OrientationHelper.VERTICAL
            superRecycler.setLayoutManager(linearLayoutManager)
            // The same adapter instance is reused each time the dialog opens; a null adapter
            // leaves the list empty.
            superRecycler.setAdapter(adpFilterProduto)

            builder.setPositiveButton(
                "Fechar"
            ) { _, _ -> }

            builder.setView(view)
            val alertDialog = builder.show()

            // Set after show() so the click handler can dismiss this dialog; each opening replaces
            // the previous handler.
            adpFilterProduto?.setRecyclerViewOnClickListenerHack { _, position ->
                clickFilterListProduto(position, alertDialog, mView)
            }
        }
    }

    /**
     * Same as openDialogProdutos, over the professional adapter.
     */
    fun openDialogProfissional(context: Context?, mView: View) {
        if (context != null) {
            val builder = AlertDialog.Builder(context)
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.filter_general, null)

            val superRecycler = view.findViewById<SuperRecyclerView>(R.id.rv_filter_any)
            val txtTexto = view.findViewById<TextView>(R.id.edt_filter_any)
            view.findViewById<MyTextView2>(R.id.toolbar_title_filter).text = context.resources.getString(R.string.selecione_profissional)

            txtTexto.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    adpFilterProfissional?.filter?.filter(s.toString())
                }

                override fun afterTextChanged(editable: Editable) {}
            })

            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = OrientationHelper.VERTICAL
            superRecycler.setLayoutManager(linearLayoutManager)
            superRecycler.setAdapter(adpFilterProfissional)

            builder.setPositiveButton(
                context.getResources().getString(R.string.fechar)
            ) { _, _ -> }

            builder.setView(view)
            val alertDialog = builder.show()

            // The handler also sees the dialog that show() returned, and is replaced each time the
            // dialog opens.
            adpFilterProfissional?.setRecyclerViewOnClickListenerHack { _, position ->
                clickFilterListProfissional(position, alertDialog, mView)
            }
        }
    }

    /**
     * Stores the picked product, fills its description and price, shows or hides the professional
     * row, unlocks the quantity and price fields and recomputes the total.
     */
    private fun clickFilterListProduto(position: Int, alertDialog: AlertDialog, mView: View) {
        this.produtoSelected = this@TabNovoItemProduto.adpFilterProduto?.getItem(position)?.filter_cod
        // Finds the full product record by code; if none matches, the price and professional row
        // keep their previous state.
        val list = this@TabNovoItemProduto.listProdutos.filter { item ->
            item.codigo == this@TabNovoItemProduto.produtoSelected
        }
        mView.findViewById<MyEditText2>(R.id.produto_descricao).setText(this@TabNovoItemProduto.adpFilterProduto?.getItem(position)?.filter_text)
        if (!list.isEmpty()) {
            // Setting the price text fires the unit price watcher, which reformats it.
            mView.findViewById<MyEditText2>(R.id.valor_unit_text).setText(list[0].valor)
            // Kept with a dot decimal so it can be compared with the typed price at save time.
            valorUnitario = list[0].valor!!.replace(",",".").toFloat()
            Log.e("ValorUnitario","Valor: "+valorUnitario)
            // A commission other than empty or "0" means a professional can be chosen, so the
            // professional row is shown.
            if (list[0].comissao != "" && list[0].comissao != "0") {
                mView.findViewById<RelativeLayout>(R.id.profissional_layout).visibility = View.VISIBLE
            } else {
                mView.findViewById<RelativeLayout>(R.id.profissional_layout).visibility = View.GONE
            }
        }

        mView.findViewById<MyEditText2>(R.id.valor_unit_text).setEnabled(true)
        mView.findViewById<MyEditText2>(R.id.valor_unit_text).setFocusable(true)
        mView.findViewById<MyEditText2>(R.id.valor_unit_text).setFocusableInTouchMode(true)
        mView.findViewById<MyEditText2>(R.id.quantidade_txt).setFocusableInTouchMode(true)


        mView.findViewById<MyEditText2>(R.id.quantidade_txt).setEnabled(true)
        mView.findViewById<MyEditText2>(R.id.quantidade_txt).setFocusable(true)

        // Any professional chosen for the previous product is cleared when the product changes.
        this@TabNovoItemProduto.profissionalSelected = ""

        this@TabNovoItemProduto.calculaValorTotal(mView)

        alertDialog.dismiss()
    }

    /**
     * Fills the professional field and stores the chosen code, then closes the dialog.
     */
    private fun clickFilterListProfissional(position: Int, alertDialog: AlertDialog, mView: View) {
        mView.findViewById<MyEditText2>(R.id.profissional_descricao).setText(this@TabNovoItemProduto.adpFilterProfissional?.getItem(position)?.filter_text)
        this@TabNovoItemProduto.profissionalSelected = this@TabNovoItemProduto.adpFilterProfissional?.getItem(position)?.filter_cod
        alertDialog.dismiss()
    }

    /**
     * Sends the product line to the server off the main thread and reports the result on the main
     * thread.
     */
    inner class ProcessoInsereProdutoComanda(private val context: Context) :
        AsyncTask<String, String, Boolean>() {
        override fun doInBackground(vararg params: String): Boolean? {
            var url = Utils.HOST_URL_SSL+"/Service.php?metodo=insereComandaItens"
            // Only spaces are encoded (as %20); other characters are sent as they are.
            url += "&procodigo=" + params[0].replace(" ", "%20")
            url += "&qtd=" + params[1].replace(" ", "%20")
            url += "&venda=" + params[2].replace(" ", "%20")
            url += "&valor=" + params[3].replace(" ", "%20")
            url += "&comcodigo=" + comCodigo
            url += "&valorunitario=" + params[4].replace(" ", "%20")
            url += "&cortesia=" + params[5].replace(" ", "%20")
            url += "&pescodigoprocomissao=" + params[6].replace(" ", "%20")
            url += "&token="
            url += "&id=" + id_2

            var txtProd: String? = null

            Log.e("url prod", "URL: " + url)

            // Non-breaking spaces are removed after logging, just before the request is sent.
            url = url.replace("\u00A0", "")

            val parser = JSONParser()
            val json = parser.getJSONFromUrl(url)

            var txtMsg: String?
            var txtError: String? = null

            // No response is treated as an error with the generic failure message.
            if (json == null) {
                txtError = "1"
                txtProd = context.resources.getString(R.string.falha_adicionar_produto)
            } else {

                val tag_result = "result"

                try {
                    val jsonArray = json.getJSONArray(tag_result)

                    // With several result rows, the last row's "erro" and "resultado" are the ones
                    // reported.
                    for (i in 0..jsonArray.length() - 1) {

                        val c = jsonArray.getJSONObject(i)

                        txtMsg = c.getString("erro")
                        txtError = txtMsg

                        txtMsg = c.getString("resultado")
                        txtProd = txtMsg
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    txtError = "1"
                    txtProd = context.resources.getString(R.string.falha_adicionar_produto)
                }

            }
            publishProgress(txtError, txtProd)
            return true
        }

        override fun onProgressUpdate(vararg values: String) {
            // An "erro" of "0" means success: show the server message and close the host activity;
            // anything else only shows the message.
            if (values[0] == "0") {
                try {
                    Toast.makeText(context, values[1], Toast.LENGTH_LONG).show()
                    activity?.finish()

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            } else {
                Toast.makeText(context, values[1], Toast.LENGTH_LONG).show()
            }
        }
    }

}
