/*
 * Loads a product's variations and publishes the result as LiveData for the buy dialog.
 * getVariations posts loading(true), then issues a GET to products/{id}/variations with the
 * locale. Whatever the outcome, finish() posts the Success or Failure and then loading(false).
 * Parsing uses the injected ObjectMapper, and failures carry the server's data.error or a generic
 * message.
 */
package com.syvetor.store.wooplazamode.fragment.BuyBtnDialog

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.fasterxml.jackson.databind.ObjectMapper
import com.syvetor.store.wooplazamode.AppContainer
import com.syvetor.store.wooplazamode.apiModels.VariationsResponse
import com.syvetor.store.wooplazamode.interfaces.NetworkListeners
import com.syvetor.store.wooplazamode.utils.HttpUrlBuilder
import com.syvetor.store.wooplazamode.utils.NetworkRequests
import com.syvetor.store.wooplazamode.utils.Saied.Outcome
import org.json.JSONObject

class BuyBtnDialogViewModel(application: Application, private val mObjectMapper: ObjectMapper) : AndroidViewModel(application) {
    /**
     * Per request the sequence is loading(true), then Success or Failure, then loading(false).
     */
    val variationsOutcome = MutableLiveData<Outcome<VariationsResponse>>()
    val stateLiveData = MutableLiveData<BuyDialogState>()

    fun getVariations(productId: Int) {
        variationsOutcome.value = Outcome.loading(true)
        val app = getApplication<Application>()
        val url = HttpUrlBuilder.getSyvetorUrlBuilder()
            .appendPath("products").appendPath(productId.toString()).appendPath("variations")
            .appendQueryParameter("locale", (app as? AppContainer)?.defaultLang ?: "fa")
            .build().toString()
        NetworkRequests.getRequest(app, url, true, object : NetworkListeners {
            override fun onResponse(response: String, tag: String?) {
                // Any parsing exception turns into a Failure with the generic message instead of
                // escaping.
                val parsed = try {
                    mObjectMapper.readValue(response, VariationsResponse::class.java)
                } catch (e: Exception) {
                    null
                }
                finish(if (parsed != null) Outcome.Success(parsed) else Outcome.Failure(ERROR))
            }

            override fun onError(error: VolleyError?, tag: String?) {
                val message = try {
                    // A null error, a missing network response or a body without data.error
                    // throws, and the catch substitutes the generic message.
                    JSONObject(String(error!!.networkResponse.data, Charsets.UTF_8)).getJSONObject("data").getString("error")
                } catch (e: Exception) {
                    ERROR
                }
                finish(Outcome.Failure(message))
            }

            override fun onOffline(tag: String?) = finish(Outcome.Failure("دسترسی به شبکه وجود ندارد"))
        }, TAG)
    }

    private fun finish(outcome: Outcome<VariationsResponse>) {
        // setValue delivers each value at once to active observers, so they see the outcome before
        // loading stops; an observer that becomes active later receives only the last value.
        variationsOutcome.value = outcome
        variationsOutcome.value = Outcome.loading(false)
    }

    companion object {
        private const val TAG = "BuyBtnDialogViewModel"
        private const val ERROR = "دریافت اطلاعات ممکن نشد"
    }
}
