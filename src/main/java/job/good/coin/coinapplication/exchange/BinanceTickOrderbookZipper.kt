/*
 * Pairs a Binance order book with its ticker, unchanged, so an RxJava zip can emit both values
 * together.
 */
package job.good.coin.coinapplication.exchange

import android.util.Pair

import io.reactivex.functions.BiFunction

class BinanceTickOrderbookZipper : BiFunction<BnbDTO.Orderbook, BnbDTO.Ticker, Pair<BnbDTO.Orderbook, BnbDTO.Ticker>> {
    override fun apply(t1: BnbDTO.Orderbook, t2: BnbDTO.Ticker): Pair<BnbDTO.Orderbook, BnbDTO.Ticker> {
        return Pair.create(t1, t2)
    }
}
