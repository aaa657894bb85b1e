/*
 * Top-level helpers for the app, with no shared state between them. They read stored parameters
 * from a JSON array kept in preferences, find spinner items, escape text, round minutes and build
 * MaterialDialog instances that callers must show themselves. They also fetch access tokens over
 * blocking HTTP, guess a card scheme from a card number, and convert and check dates. Building the
 * user token needs the app token first: getAppToken's result is passed as the bearer value to
 * getUserToken.
 */
package br.com.cyletra.appbarber

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Spinner

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.list.listItemsSingleChoice

import customfonts.MyTextView2

import java.io.IOException
import java.net.URLEncoder

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.apache.commons.lang.StringEscapeUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses the "parametros" preference as a JSON array of objects and returns "valorprincipal" of
 * the entry whose "codigo" matches. The loop does not stop at a match, so with duplicate codes the
 * last one wins. Returns "" when the preference is empty or no code matches, and a missing key in
 * an entry throws JSONException.
 */
fun buscaParametro(context: Context, codigo: String): String {
    var parametros = Funcoes(context).RecuperaPreferencias("parametros")
    var valorprincipal: String = ""
    if (parametros != "") {
        val jsonarray = JSONArray(parametros)
        for (i in 0 until jsonarray.length()) {
            val parametro = jsonarray.getJSONObject(i)
            if (codigo == parametro.getString("codigo")) {
                valorprincipal = parametro.getString("valorprincipal")
            }
        }
    }

    return valorprincipal
}

/**
 * Same scan as buscaParametro, but returns "valorsecundario": the last match wins, and "" means no
 * stored parameters or no matching code.
 */
fun buscaParametroSecundario(context: Context, codigo: String): String {
    var parametros = Funcoes(context).RecuperaPreferencias("parametros")
    var valorsecundario: String = ""
    if (parametros != "") {
        val jsonarray = JSONArray(parametros)
        for (i in 0 until jsonarray.length()) {
            val parametro = jsonarray.getJSONObject(i)
            if (codigo == parametro.getString("codigo")) {
                valorsecundario = parametro.getString("valorsecundario")
            }
        }
    }

    return valorsecundario
}

/**
 * Returns the first position whose item text ends with myString, ignoring case. No match also
 * yields 0, so a caller cannot tell it apart from a real match at position 0.
 */
fun getIndex(spinner: Spinner, myString: String): Int {
    for (i in 0 until spinner.count) {
        if (spinner.getItemAtPosition(i).toString().endsWith(myString, true)) {
            return i
        }
    }
    return 0
}


fun putEmoji(text: String): String {
    return URLEncoder.encode(StringEscapeUtils.escapeJava(text))
}

/**
 * Rounds up to the next multiple of five: 7 gives (7/5+1)*5 = 10, and 15 stays 15.
 */
fun stepFiveMinutes(minute: Int): Int {
    var new_minute: Int = minute.toInt()
    if (new_minute % 5 != 0) {
        new_minute = ((new_minute / 5) + 1) * 5
    }
    // Rounding 56–59 would give 60, which is not a valid minute, so anything at or above 60 is
    // clamped to 55.
    return if (new_minute >= 60) 55 else new_minute

}

/**
 * Builds but does not show the dialog; the caller calls show(). Each null argument simply omits
 * that title, message, button or cancel setting.
 */
fun showAlertYesNo(
    context: Context,
    title: String?,
    message: String?,
    btnyes: String?,
    btnno: String?,
    cancelable: Boolean?,
    onPositiveListener:((MaterialDialog) -> Unit)?,
    onNegativeListener:((MaterialDialog) -> Unit)?
): MaterialDialog {
    val dialog = MaterialDialog(context)

    if (title != null) dialog.title(null, title)
    if (message != null) dialog.message(null, message, false, 1f)
    if (cancelable != null) dialog.cancelable(cancelable)
    // The null resource id makes the library use the literal text. The listener runs when the
    // button is tapped, after which the dialog closes by default.
    if (btnyes != null) dialog.positiveButton(null, btnyes, onPositiveListener)
    if (btnno != null) dialog.negativeButton(null, btnno, onNegativeListener)

    return dialog
}

fun showAlertYesNoWarning(
    context: Context,
    title: String?,
    message: String?,
    btnyes: String?,
    btnno: String?,
    cancelable: Boolean?,
    callbackyes:((MaterialDialog) -> Unit)?,
    callbackno:((MaterialDialog) -> Unit)?
): MaterialDialog {
    val dialog = MaterialDialog(context)

    // The warning icon is added on every call, unlike the other optional elements.
    dialog.icon(null, context.getDrawable(R.drawable.ic_baseline_warning_48px))
    if (title != null) dialog.title(null, title)
    if (message != null) dialog.message(null, message, false, 1f)
    if (cancelable != null) dialog.cancelable(cancelable)
    if (btnyes != null) dialog.positiveButton(null, btnyes, callbackyes)
    if (btnno != null) dialog.negativeButton(null, btnno, callbackno)

    return dialog
}

fun showAlertYesNoNeutral(
    context: Context,
    title: String?,
    message: String?,
    btnyes: String?,
    btnno: String?,
    btnneutral: String?,
    cancelable: Boolean?,
    callbackyes:((MaterialDialog) -> Unit)?,
    callbackno:((MaterialDialog) -> Unit)?,
    callbackneutral: ((MaterialDialog) -> Unit)?
): MaterialDialog {
    val dialog = MaterialDialog(context)

    if (title != null) dialog.title(null, title)
    if (message != null) dialog.message(null, message, false, 1f)
    if (cancelable != null) dialog.cancelable(cancelable)
    if (btnyes != null) dialog.positiveButton(null, btnyes, callbackyes)
    if (btnno != null) dialog.negativeButton(null, btnno, callbackno)
    if (btnneutral != null) dialog.neutralButton(null, btnneutral, callbackneutral)

    return dialog
}

/**
 * With waitForPositiveButton false, callbackitens fires with the index and text as soon as an item
 * is tapped.
 */
fun showAlertItens(
    context: Context,
    title: String?,
    message: String?,
    itens: List<String>,
    cancelable: Boolean,
    callbackitens: ((MaterialDialog, Int, String) -> Unit)?
): MaterialDialog {
    val dialog = MaterialDialog(context)

    if (title != null) dialog.title(null, title)
    if (message != null) dialog.message(null, message, false, 1f)
    dialog.listItems(null, itens, null, false, callbackitens)
    dialog.cancelable(cancelable)

    return dialog
}

fun showAlertItensSingle(
    context: Context,
    title: String?,
    message: String?,
    itens: List<String>,
    cancelable: Boolean,
    callbackitens: ((MaterialDialog, Int, String) -> Unit)?
): MaterialDialog {
    val dialog = MaterialDialog(context)

    if (title != null) dialog.title(null, title)
    if (message != null) dialog.message(null, message, false, 1f)
    // Initial selection -1 means no item starts checked; the callback fires on tap, not on a
    // confirm button.
    dialog.listItemsSingleChoice(null, itens, null, -1, false, callbackitens)
    dialog.cancelable(cancelable)

    return dialog
}


fun showAlertCustomView(
    context: Context,
    title: String?,
    view: View,
    btnyes: String?,
    btnno: String?,
    cancelable: Boolean,
    callbackyes: ((MaterialDialog) -> Unit)?,
    callbackno: ((MaterialDialog) -> Unit)?,
    autoDismiss: Boolean
): MaterialDialog {
    val dialog = MaterialDialog(context)

    if (title != null) dialog.title(null, title)
    // The third argument makes the custom view scrollable, so tall layouts fit on small screens.
    dialog.customView(null, view, true)
    dialog.cancelable(cancelable)
    if (btnyes != null) dialog.positiveButton(null, btnyes, callbackyes)
    if (btnno != null) dialog.negativeButton(null, btnno, callbackno)
    // With autoDismiss false, tapping a button no longer closes the dialog, so the callbacks must
    // dismiss it themselves.
    if (!autoDismiss) dialog.noAutoDismiss()

    return dialog
}

fun showAlertLoading(
    context: Context,
    title: String,
    message: String,
    btnyes: String?,
    btnno: String?,
    cancelable: Boolean,
    callbackyes: ((MaterialDialog) -> Unit)?,
    callbackno: ((MaterialDialog) -> Unit)?
): MaterialDialog {
    val dialog = MaterialDialog(context)
    dialog.title(null, title)
    // The message is shown in the inflated loading layout's text view instead of the dialog's
    // message area.
    val view = View.inflate(context, R.layout.view_loading, null)
    view.findViewById<MyTextView2>(R.id.txt_loading_progress).setText(message)
    dialog.customView(null, view, true)
    dialog.cancelable(cancelable)
    if (btnyes != null) dialog.positiveButton(null, btnyes, callbackyes)
    if (btnno != null) dialog.negativeButton(null, btnno, callbackno)
    return dialog
}

/**
 * Posts the client credentials as JSON and returns "access_token". It returns "" on a non-200
 * status or an unparsable body, while network failures propagate as IOException.
 */
@Throws(IOException::class, JSONException::class)
fun getAppToken(): String {
    var accessToken: String = ""
    val mediaType = MediaType.parse("application/json; charset=utf-8")
    var url: String = Utils.HOST_FINTECH_CONTASTAR + "/token"
    val jsonParams = JSONObject()
    jsonParams.put("client_id", Utils.CONTASTAR_CLIENTID)
    jsonParams.put("secret", Utils.CONTASTAR_SECRET)
    val body: RequestBody = RequestBody.create(mediaType, jsonParams.toString())
    Log.e("url token", url)
    val client = OkHttpClient()
    val request = Request.Builder().addHeader(
        "Content-Type", "application/json"
    )
        .url(url)
        .post(body)
        .build()
    // execute() blocks the calling thread, so this must not run on Android's main thread.
    val response: Response = client.newCall(request).execute()

    if (response.code() == 200) {
        // string() reads the whole body and closes it, so the body can be read only once.
        val tokenResult: String = response.body()?.string()!!

        try {
            val json = JSONObject(tokenResult)

            accessToken = json.getString("access_token")

        } catch (e: JSONException) {
            Log.e("e", e.message!!)
            e.printStackTrace()


        }
    } else {
        Log.e("responseToken", "Falha ao buscar: C\u00f3digo " + response.code())
        response.close()
    }
    return accessToken
}

/**
 * POSTs to the user's session endpoint with the app token as a Bearer header and returns
 * "access_token", or "" on a non-200 status or bad JSON.
 */
@Throws(IOException::class)
fun getUserToken(appToken: String, userID: String): String {
    var accessUserToken: String = ""
    val mediaType = MediaType.parse("application/json; charset=utf-8")
    var url: String = Utils.HOST_FINTECH_CONTASTAR + "/usuario/" + userID + "/sessao"
    Log.e("url userToken", url)
    val jsonParams = JSONObject()
    // The request carries an empty JSON object, "{}", as its body.
    val body: RequestBody = RequestBody.create(mediaType, jsonParams.toString())
    val client = OkHttpClient()
    val request = Request.Builder()
        .addHeader("Authorization", "Bearer " + appToken)
        .url(url)
        .post(body)
        .build()
    val response: Response = client.newCall(request).execute()

    if (response.code() == 200) {
        val tokenResult: String = response.body()?.string()!!

        try {
            val json = JSONObject(tokenResult)

            accessUserToken = json.getString("access_token")

        } catch (e: JSONException) {
            Log.e("e", e.message!!)
            e.printStackTrace()


        }
    } else {
        Log.e("responseToken", "Falha ao buscar: C\u00f3digo " + response.code())
        response.close()
    }
    return accessUserToken
}

/**
 * The order of checks matters because the patterns overlap. The ELO and HIPERCARD prefixes also
 * fit the broader Visa, Diners or Maestro-style patterns (401178… starts with 4, 3841… fits
 * dcRegex), so those two are tested first. Most patterns only check the prefix and accept any
 * length.
 */
fun identifyCardScheme(cardNumber: String): CardScheme {
    val elRegex = Regex("^(?:401178|401179|431274|438935|451416|457393|457631|457632|504175|627780|636297|636368|" +
                        "655000|655001|651652|651653|651654|650485|650486|650487|650488|506699|5067[0-6][0-9]|" +
                        "50677[0-8]|509\\d{3})\\d{10}\$")
    val jcbRegex = Regex("^(?:2131|1800|35)[0-9]{0,}\$")
    val amexRegex = Regex("^3[47][0-9]{0,}\$")
    val dcRegex = Regex("^3(?:0[0-59]{1}|[689])[0-9]{0,}\$")
    val mcRegex = Regex("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720)[0-9]{0,}\$")
    val maestroRegex = Regex("^(5[06789]|6)[0-9]{0,}\$")
    val visaRegex = Regex("^4[0-9]{0,}\$")
    val hiperRegex = Regex("^(606282\\d{10}(\\d{3})?)|(3841\\d{15})\$")
    val dRegex = Regex("^(6011|65|64[4-9]|62212[6-9]|6221[3-9]|622[2-8]|6229[01]|62292[0-5])[0-9]{0,}\$")


    // Only spaces are removed; any other separator makes every pattern fail, giving UNKNOWN.
    val sanitizedNumber = cardNumber.replace(" ", "")
    return if (sanitizedNumber matches elRegex) CardScheme.ELO
    else if (sanitizedNumber matches hiperRegex) CardScheme.HIPERCARD
    else if (sanitizedNumber matches jcbRegex) CardScheme.JCB
    else if (sanitizedNumber matches amexRegex) CardScheme.AMEX
    else if (sanitizedNumber matches dcRegex) CardScheme.DINERS_CLUB
    else if (sanitizedNumber matches visaRegex) CardScheme.VISA
    else if (sanitizedNumber matches mcRegex) CardScheme.MASTERCARD
    else if (sanitizedNumber matches dRegex) CardScheme.DISCOVER
    else CardScheme.UNKNOWN
}

/**
 * Reorders day/month/year text into year-month-day, so "a/b/c" becomes "c-b-a"; the parts are
 * neither validated nor padded. Input without exactly three slash-separated parts returns "".
 */
fun formatDateToUS(date: String): String {
    val dataParts: List<String> = date.split("/")
    var dataToSend: String = ""
    if(dataParts.size==3){
        dataToSend=dataParts[2]+"-"+dataParts[1]+"-"+dataParts[0]
    }

    return dataToSend
}

/**
 * Gregorian rule: 1900 is divisible by 100 but not by 400, so it is false, while 2000 is divisible
 * by 400, so it is true.
 */
fun isLeapYear(year:Int):Boolean{
    return (year%4==0 && (year%100!=0 ||year%400==0))
}
