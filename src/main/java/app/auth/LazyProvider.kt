/*
 * Runs one of three deferred actions picked by the integer kind, casting the untyped source to the
 * type that kind expects. Kind 1 loads an RSA private key and an X.509 certificate from the app's
 * files directory, kind 2 returns the default shared preferences, and kind 3 finishes a login
 * step. Every call of supply repeats the work, and nothing is kept between calls. A source that
 * doesn't match its kind fails with a ClassCastException, and any other kind yields Unit.
 */
package app.auth

import android.content.Context
import android.widget.Toast
import androidx.preference.PreferenceManager
import app.account.UserAccessCache
import app.adb.AdbConnection
import app.adb.AdbKeyMaterial
import app.callback.ValueSupplier
import app.keys.KeyMaterialFactory
import app.pool.DeviceBindingManager
import com.drarolor.antistatic.views.LoginActivity
import java.io.File
import java.io.FileInputStream
import java.security.KeyFactory
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.PKCS8EncodedKeySpec

class LazyProvider(private val source: Any?, private val kind: Int) :
    ValueSupplier {

    override fun supply(): Any? {
        return when (kind) {
            1 -> {
                val context = (source as AdbConnection).context
                val file = File(context.filesDir, "adbkey")
                val certFile = File(context.filesDir, "adbkey.cert")
                // Reuse the stored key pair; regenerate it when missing or unreadable
                if (!file.exists() || !certFile.exists()) {
                    KeyMaterialFactory.create(file, certFile)
                } else {
                    try {
                        val bytes = file.readBytes()
                        // The key file is read as raw PKCS#8 bytes, so any other encoding fails to
                        // parse and sends control to the catch block.
                        val keySpec = PKCS8EncodedKeySpec(bytes)
                        val privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec)

                        val cf = CertificateFactory.getInstance("X.509")
                        val cert =
                            FileInputStream(certFile).use { cf.generateCertificate(it) as X509Certificate }

                        AdbKeyMaterial(privateKey, cert)
                    } catch (e: Exception) {
                        // Both files are deleted whichever one failed, so a readable key is never
                        // kept beside an unreadable certificate, or the reverse.
                        file.delete()
                        certFile.delete()
                        KeyMaterialFactory.create(file, certFile)
                    }
                }
            }

            2 -> {
                val context = (source as DeviceBindingManager).context as Context
                PreferenceManager.getDefaultSharedPreferences(context)
            }

            3 -> {
                val loginActivity = source as LoginActivity
                val user = loginActivity.auth.currentUser
                // With a signed-in user, clearCache runs for that uid before checkLicense; with
                // none, loading is switched off and a short toast is shown.
                if (user != null) {
                    UserAccessCache.clearCache(loginActivity, user.uid)
                    loginActivity.checkLicense(user)
                } else {
                    loginActivity.setLoading(false)
                    Toast.makeText(loginActivity, "Authentication Failed.", Toast.LENGTH_SHORT).show()
                }
                // This branch runs only for its side effects, so it yields Unit.
                Unit
            }

            else -> Unit
        }
    }
}
