/*
 * Pairs an OKEx order book with its tick, unchanged, so an RxJava zip can emit both values as one
 * item.
 */
package job.good.coin.coinapplication.exchange

import android.util.Pair

import io.reactivex.functions.BiFunction

class OkexTickOrderbookZipper : BiFunction<OkexDTO.Orderbook, OkexDTO.Tick, Pair<OkexDTO.Orderbook, OkexDTO.Tick>> {
    override fun apply(t1: OkexDTO.Orderbook, t2: OkexDTO.Tick): Pair<OkexDTO.Orderbook, OkexDTO.Tick> {
        return Pair.create(t1, t2)
    }
}
