/*
 * Asks for location, camera and storage permissions when the continue button is tapped, records
 * acceptance in preferences, and moves on to Intro. Only the accepted path writes "permission" =
 * "1". Denied and forever-denied outcomes are only logged and leave any earlier value in place.
 */
package br.com.cyletra.appbarber

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.button.MaterialButton
import com.kotlinpermissions.KotlinPermissions

class PermissoesActivity : AppCompatActivity() {

    val funcoes: Funcoes = Funcoes(this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissoes2)

        findViewById<MaterialButton>(R.id.btnProsseguir).setOnClickListener{
            KotlinPermissions.with(this) // where this is an FragmentActivity instance
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onAccepted { permissions ->
                    //List of accepted permissions
                    Log.e("Permission", permissions.toString())
                    Log.e("onResult", "onAccepted")
                    funcoes.GravaPreferencias("permission", "1")
                }
                .onDenied { permissions ->
                    //List of denied permissions
                    Log.e("Permission", permissions.toString())
                    Log.e("onResult", "onDenied")
                }
                .onForeverDenied { permissions ->
                    //List of forever denied permissions
                    Log.e("Permission", permissions.toString())
                    Log.e("onResult", "onForeverDenied")
                }
                .ask()

            // Intro is started in the same click handler right after ask() is called, so
            // navigation does not depend on which of the three callbacks runs.
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing Intro in the task.
            val it: Intent
            it = Intent()
            it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            it.setClass(this@PermissoesActivity, Intro::class.java)
            startActivity(it)
        }
    }
}
