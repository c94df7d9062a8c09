package app.speedtest

import app.settings.StringDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import k.b0
import k.d0
import k.f0
import k.z
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

object SpeedTestService {
  init {
    StringDecoder.decode("NBEJBBwtCRIWYVVDT1hVVA==")
  }
  private val builder = b0.a()
  init {
    builder.d(10L, TimeUnit.SECONDS)
    builder.I(10L, TimeUnit.SECONDS)
    builder.J(10L, TimeUnit.SECONDS)
    builder.b(object : z{
      override fun a(chain: z.a): f0 {
        val response = chain.a(chain.b())
        val body = response.a()
        if (body != null) {
          return response.o()
            .apply {
              b(CachedResponse(
                body,
                CacheTrimmer
              ))
            }.c()
        }
        return response
      }
    })
  }
  private var maxCacheBytes = 1048576L
  private var maxCacheAgeMillis = 5000L
  private val client = builder.c()

  object CacheTrimmer: Function3<Int, Long, CachedResponse, Unit>{
    override fun invoke(index: Int, currentBytes: Long, response: CachedResponse) {
      // Closes the response once either limit is reached; each limit is inclusive, so a zero limit
      // closes it on the first call.
      if (currentBytes >= maxCacheBytes || System.currentTimeMillis() - response.timestamp >= maxCacheAgeMillis) {
        response.close()
      }
    }
  }
  /**
   * Stores both limits in the shared object, so concurrent calls overwrite each other's limits,
   * and CacheTrimmer reads whichever values were written last.
   */
  suspend fun speedTestDownload(urls: Array<String>, maxCacheBytes: Long, maxCacheAgeMillis: Long): List<String> {
    this.maxCacheBytes = maxCacheBytes
    this.maxCacheAgeMillis = maxCacheAgeMillis
    // Parallel downloads
    val responses = withContext(Dispatchers.IO){
      val list = arrayListOf<Deferred<String>>(
      )
      // Copy-on-write list, because many download coroutines add to it while others read it by
      // index.
      val cache = CopyOnWriteArrayList<f0>()
      urls.forEach {
        list.add(async(Dispatchers.IO){
          var r: f0? = null
          try{
            r = client.y(
              d0.a().apply { h(it) }.a()
            ).h()
            // Checked both before and after adding to the cache, so a download cancelled at either
            // point closes its body.
            if(!isActive){
              r.a()?.close()
            }
            cache.add(r)
            if(!isActive){
              r.a()?.close()
            }
            r.a()?.b()
            r.a()?.close()
          }catch (e: Throwable){
            e.printStackTrace()
          }finally {
            try{
              r?.a()?.close()
            }catch (ignored: Throwable){
            }
            if(r?.a() is CachedResponse){
              (0..<list.size).forEach {
                try {
                  cache[it].a()?.close()
                }catch (ignored: Throwable){

                }
              }
              // Result has the form url, separator, content; the sort below splits on the same
              // separator and reads field 1 as an Int.
              return@async it + StringDecoder.decode("XFo=") + (r?.a() as CachedResponse).content()
            }
          }
          return@async it + StringDecoder.decode("XFpc")
        })
      }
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
          sizes.add(it.split(StringDecoder.decode("XFo="))[1].toInt())
        }catch (e: Throwable){
          e.printStackTrace()
          // An unparsable entry gets size -1, so it sorts ahead of every valid size.
          sizes.add(-1)
        }
      }
      // Bubble sort that keeps responses in step with sizes, ascending, and stops early after a
      // pass with no swap.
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
