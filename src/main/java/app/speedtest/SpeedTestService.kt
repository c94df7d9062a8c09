/*
 * Downloads a set of URLs in parallel through one shared OkHttp client and returns one string per
 * finished download, ordered by a number parsed from each string. An interceptor wraps every
 * non-null response body in CachedResponse together with CacheTrimmer, which closes that body once
 * a byte or age limit is reached. speedTestDownload stores its two limits in object-wide fields
 * before starting the downloads, so the trimmer reads whatever values the latest call set.
 */
package app.speedtest

import app.settings.StringDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

object SpeedTestService {
  init {
    StringDecoder.decode("NBEJBBwtCRIWYVVDT1hVVA==")
  }
  private val builder = OkHttpClient.Builder()
  init {
    builder.connectTimeout(10L, TimeUnit.SECONDS)
    builder.readTimeout(10L, TimeUnit.SECONDS)
    builder.writeTimeout(10L, TimeUnit.SECONDS)
    builder.addInterceptor(object : Interceptor{
      override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val body = response.body()
        if (body != null) {
          return response.newBuilder()
            .apply {
              body(CachedResponse(
                body,
                CacheTrimmer
              ))
            }.build()
        }
        return response
      }
    })
  }
  /**
   * Defaults of 1 MiB and 5 seconds, replaced by the arguments of each speedTestDownload call.
   */
  private var maxCacheBytes = 1048576L
  private var maxCacheAgeMillis = 5000L
  private val client = builder.build()

  object CacheTrimmer: Function3<Int, Long, CachedResponse, Unit>{
    override fun invoke(index: Int, currentBytes: Long, response: CachedResponse) {
      // Closes the body when either limit is met; with the defaults, a body at 1048576 bytes or
      // 5000 ms old is closed.
      if (currentBytes >= maxCacheBytes || System.currentTimeMillis() - response.timestamp >= maxCacheAgeMillis) {
        response.close()
      }
    }
  }
  suspend fun speedTestDownload(urls: Array<String>, maxCacheBytes: Long, maxCacheAgeMillis: Long): List<String> {
    this.maxCacheBytes = maxCacheBytes
    this.maxCacheAgeMillis = maxCacheAgeMillis
    // Parallel downloads
    val responses = withContext(Dispatchers.IO){
      val list = arrayListOf<Deferred<String>>(
      )
      // CopyOnWriteArrayList lets each async task append while other tasks iterate over it.
      val cache = CopyOnWriteArrayList<Response>()
      urls.forEach {
        list.add(async(Dispatchers.IO){
          var r: Response? = null
          try{
            r = client.newCall(
              Request.Builder().apply { url(it) }.build()
            ).execute()
            if(!isActive){
              r.body()?.close()
            }
            cache.add(r)
            if(!isActive){
              r.body()?.close()
            }
            r.body()?.bytes()
            r.body()?.close()
          }catch (e: Throwable){
            e.printStackTrace()
          }finally {
            try{
              r?.body()?.close()
            }catch (ignored: Throwable){
            }
            // Only bodies wrapped by the interceptor take this branch, which yields the URL, a
            // separator and the content; any other outcome falls through to the second suffix
            // below.
            if(r?.body() is CachedResponse){
              (0..<list.size).forEach {
                try {
                  cache[it].body()?.close()
                }catch (ignored: Throwable){

                }
              }
              return@async it + StringDecoder.decode("XFo=") + (r?.body() as CachedResponse).content()
            }
          }
          return@async it + StringDecoder.decode("XFpc")
        })
      }
      // A task whose await throws is logged and skipped, so this list can be shorter than urls.
      val responses = arrayListOf<String>()
      list.forEach {
        try {
          responses.add(it.await())
        }catch (e: Throwable){
          e.printStackTrace()
        }
      }
      responses
    }
    if(responses.size > 0){
      val sizes = arrayListOf<Int>()
      responses.forEach {
        try {
          // The field after the first separator must parse as an Int; otherwise -1 is recorded, so
          // that entry sorts first.
          sizes.add(it.split(StringDecoder.decode("XFo="))[1].toInt())
        }catch (e: Throwable){
          e.printStackTrace()
          sizes.add(-1)
        }
      }
      // Bubble sort on sizes that swaps responses in step, so each string stays beside its number;
      // a pass with no swap ends the sort early. For sizes [3, -1, 2], pass 1 gives [-1, 2, 3],
      // and pass 2 finds nothing to swap and stops.
      for(pass in 1 until sizes.size){
        var sorted=true
        for(i in 0 until sizes.size-pass){
          if(sizes[i] > sizes[i+1]){
            val swapper = sizes[i]
            sizes[i] = sizes[i+1]
            sizes[i+1] = swapper
            val swapperUrl = responses[i]
            responses[i] = responses[i+1]
            responses[i+1] = swapperUrl
            sorted = false
          }
        }
        if(sorted){
          break
        }
      }
    }
    return responses.toList()
  }
}
