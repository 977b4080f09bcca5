/*
 * RxJava zip combiner that joins a Bitfinex order book and ticker into one Pair, first and second
 * in argument order.
 */
package job.good.coin.coinapplication.exchange

import android.util.Pair

import io.reactivex.functions.BiFunction

class BitFinexTickOrderbookZipper : BiFunction<BitFinexDTO.Orderbook, BitFinexDTO.Ticker, Pair<BitFinexDTO.Orderbook, BitFinexDTO.Ticker>> {
    override fun apply(t1: BitFinexDTO.Orderbook, t2: BitFinexDTO.Ticker): Pair<BitFinexDTO.Orderbook, BitFinexDTO.Ticker> {
        return Pair.create(t1, t2)
    }
}
