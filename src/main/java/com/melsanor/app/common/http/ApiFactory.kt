/*
 * Turns an annotated service interface into a working client: create returns a dynamic proxy whose
 * interface methods each build a FormPostCall instead of running code. Enqueueing the call builds
 * a form POST from the method's @POST path and @Filed parameters. It adds the stored user token as
 * a header when one exists and sends the request through one shared OkHttpClient. The body is read
 * as a JSON object with code, msg and data. Code 200 reaches onSuccess with a HiResponse typed by
 * the method's HiCall argument; any other code reaches onFailed. Transport, build or parse
 * problems reach onError with -1. Callbacks are posted to the main thread.
 */
package com.melsanor.app.common.http

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.lib.restful.HiCall
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiConfig
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.restful.annotation.BaseUrl
import com.melsanor.app.lib.restful.annotation.Filed
import com.melsanor.app.lib.restful.annotation.POST
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * 接口工厂：为 @BaseUrl/@POST/@Filed 标注的接口生成动态代理，每个方法返回一个 HiCall。
 * 请求以表单 POST 发往 base + @POST 路径；base 取方法的 @BaseUrl，缺省为 HiConfig.serverUrl。
 * 系统属性 "melsanor.api.url"（非空时）替换所有请求的 base，供本机运行与测试指向本地服务。
 */
object ApiFactory {

    /** 本机运行 / 测试时替换 base 的系统属性 */
    private const val API_URL_PROPERTY = "melsanor.api.url"

    /**
     * The body code that counts as success; any other value is a failure.
     */
    private const val CODE_SUCCESS = 200
    /**
     * The code given to onError. It is also used when the body code is absent or not a number, so
     * such bodies reach onFailed with -1.
     */
    private const val CODE_ERROR = -1

    /**
     * Created on the first request and shared by all proxies.
     */
    private val client: OkHttpClient by lazy { OkHttpClient() }
    private val gson = Gson()
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T {
        return Proxy.newProxyInstance(service.classLoader, arrayOf<Class<*>>(service)) { proxy, method, args ->
            if (method.declaringClass == Any::class.java) {
                // equals, hashCode and toString are answered locally, so a proxy can be compared,
                // hashed or logged without building a request. equals compares identity.
                when (method.name) {
                    "equals" -> proxy === args?.getOrNull(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> "ApiFactory proxy of ${service.name}"
                }
            } else {
                // Each invocation returns a fresh call holding the method and its arguments, and
                // nothing is sent until enqueue. args is null for a no-argument method, hence the
                // empty array.
                FormPostCall<Any?>(method, args ?: emptyArray())
            }
        } as T
    }

    /**
     * Example: create<StudyCenterApi>() is the same as create(StudyCenterApi::class.java).
     */
    inline fun <reified T> create(): T = create(T::class.java)

    /** 一次表单 POST 请求 */
    private class FormPostCall<T>(private val method: Method, private val args: Array<out Any?>) : HiCall<T> {

        override fun enqueue(callback: HiCallback<T>) {
            // The request is built on the caller's thread. A missing @POST reaches onError instead
            // of throwing at the caller.
            val request = try {
                buildRequest()
            } catch (e: Exception) {
                postError(callback, e.message ?: e.javaClass.simpleName)
                return
            }
            // OkHttp runs the request on its own threads; both outcomes below are posted back to
            // the main thread.
            ApiFactory.client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    postError(callback, e.message ?: e.javaClass.simpleName)
                }

                override fun onResponse(call: Call, response: Response) {
                    val body = try {
                        // use closes the response even if reading fails. A null body later fails
                        // JSON parsing and reaches onError.
                        response.use { it.body?.string() }
                    } catch (e: IOException) {
                        postError(callback, e.message ?: e.javaClass.simpleName)
                        return
                    }
                    // The HTTP status appears only in error text, so a 500 with a valid body still
                    // follows the body's code.
                    handleBody(callback, response.code, body)
                }
            })
        }

        private fun buildRequest(): Request {
            val post = method.getAnnotation(POST::class.java)
                ?: throw IllegalArgumentException("${method.declaringClass.simpleName}.${method.name} has no @POST")
            val form = FormBody.Builder()
            // Parameters without @Filed, and null arguments, are left out of the form; values are
            // sent via toString. Example: an argument "42" on a parameter marked @Filed("id")
            // sends id=42.
            method.parameterAnnotations.forEachIndexed { index, annotations ->
                val name = annotations.filterIsInstance<Filed>().firstOrNull()?.value ?: return@forEachIndexed
                val value = args.getOrNull(index) ?: return@forEachIndexed
                form.add(name, value.toString())
            }
            val builder = Request.Builder()
                .url(ApiFactory.joinUrl(baseUrl(), post.value))
                .post(form.build())
            // The header is omitted while the stored token is empty, as for a guest.
            val token = ApiFactory.userToken()
            if (token.isNotEmpty()) {
                builder.header("token", token)
            }
            return builder.build()
        }

        private fun baseUrl(): String {
            // While non-empty, the system property overrides both @BaseUrl and HiConfig.serverUrl
            // for every request.
            val localBase = System.getProperty(ApiFactory.API_URL_PROPERTY)
            if (!localBase.isNullOrEmpty()) return localBase
            // Only the method's own @BaseUrl is read.
            return method.getAnnotation(BaseUrl::class.java)?.value ?: HiConfig.serverUrl
        }

        private fun handleBody(callback: HiCallback<T>, httpCode: Int, body: String?) {
            val json: JsonObject = try {
                // Example: the body "[]" parses but is not an object, and an HTML page does not
                // parse at all. Both reach onError with the HTTP status in the message.
                val element = JsonParser.parseString(body ?: "")
                if (!element.isJsonObject) throw IllegalStateException("not a json object")
                element.asJsonObject
            } catch (e: Exception) {
                postError(callback, "HTTP $httpCode: unparsable response (${e.message})")
                return
            }
            val code = try {
                // A missing, null or non-numeric code becomes -1 and goes to onFailed. asInt also
                // accepts a numeric string such as "200".
                json.get("code")?.takeUnless { it.isJsonNull }?.asInt ?: ApiFactory.CODE_ERROR
            } catch (e: Exception) {
                ApiFactory.CODE_ERROR
            }
            // An object or array msg reads as null, which reaches onFailed as "".
            val msg = try {
                json.get("msg")?.takeUnless { it.isJsonNull }?.asString
            } catch (e: Exception) {
                null
            }
            // Example: {"code":401,"msg":"expired"} calls onFailed(401, "expired"), and data is
            // never parsed.
            if (code != ApiFactory.CODE_SUCCESS) {
                ApiFactory.mainHandler.post { callback.onFailed(code, msg ?: "") }
                return
            }
            // Data that does not match the declared type reaches onError instead of onSuccess.
            val response: HiResponse<T> = try {
                parseResponse(json)
            } catch (e: Exception) {
                postError(callback, "unparsable data (${e.message})")
                return
            }
            ApiFactory.mainHandler.post { callback.onSuccess(response) }
        }

        /** 以 HiResponse<T>（T 为 HiCall<T> 的类型实参）解析返回体；Void 不解析 data */
        @Suppress("UNCHECKED_CAST")
        private fun parseResponse(json: JsonObject): HiResponse<T> {
            val dataType = dataType()
            // HiCall<Void> means data is ignored, so any data shape is accepted.
            val isVoid = dataType == Void::class.java || dataType == Void.TYPE
            // Removed so Gson does not try to read data into the response.
            if (isVoid) json.remove("data")
            val responseType = TypeToken.getParameterized(
                HiResponse::class.java,
                if (isVoid) JsonElement::class.java else dataType
            ).type
            // A null result becomes an exception, so onSuccess never receives a null response.
            val response: HiResponse<Any?> = ApiFactory.gson.fromJson<HiResponse<Any?>>(json, responseType)
                ?: throw IllegalStateException("empty response")
            return response as HiResponse<T>
        }

        /** HiCall<T> 的 T；取不到时按 Object */
        private fun dataType(): Type {
            // Example: HiCall<VenueWaitingEntity> gives VenueWaitingEntity. A raw return type
            // gives Object, so data arrives as Gson's generic maps and lists.
            val returnType = method.genericReturnType as? ParameterizedType ?: return Any::class.java
            val arg = returnType.actualTypeArguments.firstOrNull() ?: return Any::class.java
            // A wildcard such as HiCall<? extends X> resolves to X.
            return if (arg is WildcardType) arg.upperBounds.firstOrNull() ?: Any::class.java else arg
        }

        private fun postError(callback: HiCallback<T>, message: String) {
            // Transport, build and parse problems all reach onError here with code -1, on the main
            // thread.
            ApiFactory.mainHandler.post { callback.onError(ApiFactory.CODE_ERROR, message) }
        }
    }

    /**
     * Exactly one slash joins the parts whatever slashes they carry; for example, base "a/" and
     * path "/b" give "a/b".
     */
    private fun joinUrl(base: String, path: String): String =
        base.trimEnd('/') + "/" + path.trimStart('/')

    /**
     * Any exception while reading the token counts as no token, so it never stops the request.
     */
    private fun userToken(): String = try {
        ShareDataManager.getInstance().getString("token", "", ShareDataManager.SHAREDATA_USER)
    } catch (e: Exception) {
        ""
    }
}
