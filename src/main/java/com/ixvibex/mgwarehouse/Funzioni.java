/*
 * Sends JSON requests over HTTPS with Volley to a web service whose host comes from ParmConfig,
 * and keeps the session cookie the server returns in the static SessionID. A call given a null
 * session ID opens a session: parseNetworkResponse stores the cookie, then onResponse reads a
 * result field chosen from the calling screen and sends a closing request in that session by
 * calling connWebShaker again. It then reports success or failure, deleting the named crash files
 * on success. Calls given a session ID send it as a cookie and do nothing more once answered.
 */
package com.ixvibex.mgwarehouse;

import android.app.Application;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixvibex.mgwarehouse.data.InventoryProvider;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Funzioni extends Application {

    /**
     * Cookie text of the current session, written by parseNetworkResponse and cleared on errors;
     * every call shares it, so the latest response wins, and an empty string means no session.
     */
    public static String SessionID = "";

    /**
     * Null key and trust managers make init use the platform defaults, and the static setter makes
     * this factory the default for every later HttpsURLConnection in the process.
     */
    public void usePlatformTrust() {
        try {
            // certificati e nomi host verificati dalla piattaforma (trust store e verifica host di default)
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
            // This method has no context parameter, so the error toast uses
            // MainActivity.MainContext.
            Toast.makeText(MainActivity.MainContext, "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false only when building or queueing the request throws; true means only that the
     * request was queued, and its outcome arrives later in the callbacks. FileCrash and LottiCrash
     * name private files to delete after a successful result, and an empty name skips that file.
     */
    public boolean connWebShaker(String json, final Context othis, final String SESSIONID, final String FileCrash, final String LottiCrash) throws AuthFailureError, JSONException {
        boolean result = true;
        try {
            String url = "https://" + ParmConfig.WebShaker + "/webshaker/spx/ppt";
            RequestQueue queue = Volley.newRequestQueue(othis);
            // A null SESSIONID marks an opening call, which also clears any session left from
            // earlier calls; a non-null one is sent as the cookie and makes onResponse skip its
            // work.
            final boolean ConSessionID = !(SESSIONID == null);
            if (ConSessionID == false) {
                SessionID = "";
            }

            // othis must be an AppCompatActivity; any other context throws here and the outer
            // catch returns false.
            AppCompatActivity appc = (AppCompatActivity)othis;
            final String RisField;
            // The result field under DatiOutput depends on the calling screen, and for
            // ConfermaBollaConsegnaBC also on TipoDocSel: "BC" selects GENERA_BC_APP_RIS and any
            // other value GENERA_ORDCLI_RIS.
            if (appc instanceof ConfermaBollaConsegnaBC) {
                if (((ConfermaBollaConsegnaBC)appc).TipoDocSel.equals("BC")) {
                    RisField = "GENERA_BC_APP_RIS";
                } else {
                    RisField = "GENERA_ORDCLI_RIS";
                }
            } else if (appc instanceof ConfermaBollaDepositoBD) {
                RisField = "GENERA_TRASFER_RIS";
            } else if (appc instanceof ConfermaCaricoMerceBF) {
                RisField = "EVAORD_RIS";
            } else if (appc instanceof BollaInventarioRighe) {
                RisField = "GENERA_INVENTARIO_RIS";
            } else {
                RisField = "";
            }

            // The body is parsed here, so malformed JSON throws at once and reaches the outer
            // catch instead of being sent.
            JsonObjectRequest getJRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(json),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Each call builds its own queue for a single request, so it is
                            // stopped as soon as that request completes.
                            queue.stop();
                            if (ConSessionID == false) {
                                try {
                                    // SessionID was set by parseNetworkResponse for this response;
                                    // without a cookie there is no session to read or close.
                                    if (SessionID == null) {
                                        return;
                                    }
                                    if (SessionID.equals("")) {
                                        return;
                                    }
                                    // A missing DatiOutput, field or Valore throws, is swallowed,
                                    // and leaves the result as "OK".
                                    String ResultElab = "OK";
                                    try {
                                        ResultElab = response.getJSONObject("DatiOutput").getJSONObject(RisField).get("Valore").toString();
                                    } catch (Exception err) {}

                                    // Close the session opened by this request
                                    String json_ex = ParmConfig.stop_webshaker;
                                    // replaceFirst fills only the first occurrence of each
                                    // placeholder; the date is day/month/four-digit year with
                                    // leading zeros.
                                    json_ex = json_ex.replaceFirst("@@#AZIENDA@@#", ParmConfig.Ditta);
                                    Date now = Calendar.getInstance().getTime();
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                                    json_ex = json_ex.replaceFirst("@@#DATA@@#", sdf.format(now));

                                    Funzioni.this.usePlatformTrust();
                                    // The nested call passes the stored SessionID, so its own
                                    // onResponse skips this block and the chain ends after one
                                    // closing request; its empty file names delete nothing.
                                    connWebShaker(json_ex, othis, SessionID, "", "");

                                    if (ResultElab.equals("OK")) {
                                        Toast.makeText(othis, "Operazione Terminata\ncon Successo.", Toast.LENGTH_SHORT).show();
                                        if (FileCrash.equals("") == false) {
                                            // getFileStreamPath resolves the name inside the app's
                                            // private files directory.
                                            File file = othis.getFileStreamPath(FileCrash);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                        if (LottiCrash.equals("") == false) {
                                            File file = othis.getFileStreamPath(LottiCrash);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(othis, "ATTENZIONE! ERRORE GENERAZIONE DOCUMENTO!\n" + ResultElab, Toast.LENGTH_LONG).show();
                                        // InsertErrore returns "OK" when the error was recorded;
                                        // any other text is shown to the user.
                                        String res = Procedure.InsertErrore(othis, "ERRORE CRITICO1: " + ResultElab);
                                        if (res.equals("OK") == false) {
                                            Toast.makeText(othis, res, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                } catch (AuthFailureError | JSONException err) {
                                    Log.e(InventoryProvider.LOG_TAG, Log.getStackTraceString(err));
                                    Toast.makeText(othis, "Errore: " + err.toString() + ".\n" + err.getMessage(), Toast.LENGTH_SHORT).show();
                                    String res = Procedure.InsertErrore(othis, "ERRORE CRITICO2: " + err.toString() + ".\n" + err.getMessage());
                                    if (res.equals("OK") == false) {
                                        Toast.makeText(othis, res, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception err) {
                                    Log.e(InventoryProvider.LOG_TAG, Log.getStackTraceString(err));
                                    Toast.makeText(othis, "Errore: " + err.toString() + ".\n" + err.getMessage(), Toast.LENGTH_SHORT).show();
                                    String res = Procedure.InsertErrore(othis, "ERRORE CRITICO3: " + err.toString() + ".\n" + err.getMessage());
                                    if (res.equals("OK") == false) {
                                        Toast.makeText(othis, res, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //Failure Callback
                    queue.stop();
                    // A Volley parse error raised by an empty response body is not reported; every
                    // other error is shown and recorded.
                    if (error.toString().trim().equals("com.android.volley.ParseError: org.json.JSONException: End of input at character 0 of") == false) {
                        Log.d("WEB SHAKER", "Error => " + error.toString());
                        Toast.makeText(othis, "Errore: " + error.toString() + ".\n" + error.getMessage(), Toast.LENGTH_SHORT).show();
                        String res = Procedure.InsertErrore(othis, "ERRORE CRITICO4: " + error.toString() + ".\n" + error.getMessage());
                        if (res.equals("OK") == false) {
                            Toast.makeText(othis, res, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Any failure ends the session, so the next opening call starts without a
                    // cookie.
                    SessionID = "";
                }
            }) {
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // Keep the session cookie for the following calls
                    try {
                        // Keeps the text before "; SameSite=", so a header such as "S=abc;
                        // SameSite=None; Secure" stores "S=abc".
                        String CookieValue = response.headers.get("Set-Cookie");
                        if (CookieValue != null){
                            SessionID = CookieValue.substring(0, CookieValue.indexOf("; SameSite="));
                        } else {
                            SessionID = "";
                        }
                    } catch (Exception error) {
                        // A cookie without "; SameSite=" makes indexOf return -1 and substring
                        // throw, which lands here and clears the session.
                        SessionID = "";
                        Log.d("WEB SHAKER Response", "Error => " + error.toString());
                        Toast.makeText(othis, "Errore: " + error.toString() + ".\n" + error.getMessage(), Toast.LENGTH_SHORT).show();
                        String res = Procedure.InsertErrore(othis, "ERRORE CRITICO5: " + error.toString() + ".\n" + error.getMessage());
                        if (res.equals("OK") == false) {
                            Toast.makeText(othis, res, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The cookie is stored before the body is parsed, so onResponse already sees
                    // the new SessionID.
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    String credentials = ParmConfig.Utente_mexal + ":" + ParmConfig.Password_mexal;
                    // NO_WRAP keeps the Base64 credentials on one line, as a header value
                    // requires.
                    String auth = "Passepartout " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    // Only calls given a session ID send a cookie; opening calls go without one so
                    // the server issues a new session.
                    if (ConSessionID == true) {
                        headers.remove("Cookie");
                        headers.put("Cookie", SESSIONID);
                    }
                    return headers;
                }
            };
            getJRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Timeout in milliseconds: 1,000,000 ms is about 16.7 minutes for the single
                    // attempt.
                    return 1000000;
                }

                @Override
                public int getCurrentRetryCount() {
                    // This count is only reported, since retry below rethrows every error and so
                    // no second attempt is made.
                    return 1000000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // nessun nuovo tentativo: l'errore arriva a onErrorResponse, che lo mostra sul thread principale
                    throw error;
                }
            });
            // Adding the request starts it on Volley's worker threads; the method returns before
            // any response arrives.
            queue.add(getJRequest);
        } catch (Exception ult) {
            Toast.makeText(othis, "Errore: " + ult.toString() + ".\n" + ult.getMessage(), Toast.LENGTH_SHORT).show();
            // Only failures while building or queueing reach this point; network and server errors
            // go to onErrorResponse.
            result = false;
            String res = Procedure.InsertErrore(othis, "ERRORE CRITICO6: " + ult.toString() + ".\n" + ult.getMessage());
            if (res.equals("OK") == false) {
                Toast.makeText(othis, res, Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }
}
