package com.quavatro.iknetevaluator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.iknetevaluator.constaints.NetQualityType;
import com.quavatro.iknetevaluator.model.HttpRttReport;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.PingRttReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetQualityScoreTest {

    private final IkNetQualityEvaluator evaluator = IkNetQualityEvaluator.getInstance();

    private NetQualityReport evaluate() throws InterruptedException {
        Thread.sleep(550); // past the 500 ms during which the last result is reused
        return evaluator.getNetQuality();
    }

    @Test
    public void samplesTurnIntoScoresAndAQuality() throws Exception {
        evaluator.init(RuntimeEnvironment.getApplication());
        NetQualityReport none = evaluator.getNetQuality();
        assertEquals(NetQualityType.OFFLINE, none.netQuality); // no validated network here, and no samples
        assertEquals(-1, none.delayScore);

        // invalid samples are dropped
        evaluator.updateRttReport(new TcpRttReport(0));
        evaluator.updateRttReport(new HttpRttReport(50, 0));
        assertEquals(0, evaluator.getRttReports().size());

        // steady fast round trips: good delay, no switches
        for (int i = 0; i < 3; i++) {
            evaluator.updateRttReport(new TcpRttReport(20));
        }
        NetQualityReport good = evaluate();
        assertEquals("good", good.getNetQualityString());
        assertEquals(93, good.delayScore, 1); // 100 - 10 * 20 / 30, weighted
        assertEquals(100, good.stabilityScore);

        // fast and slow in turn: the delay still passes, the stability does not
        for (int i = 0; i < 3; i++) {
            evaluator.updateRttReport(new TcpRttReport(1200));
            evaluator.updateRttReport(new TcpRttReport(20));
        }
        NetQualityReport defective = evaluate();
        assertEquals(NetQualityType.DEFECTIVE, defective.netQuality);
        assertEquals(NetQualityType.GOOD, defective.delayEvaluation);
        assertTrue(defective.stabilityScore < 33);

        // slow pings and a slow large http answer pull the delay under 50
        for (int i = 0; i < 20; i++) {
            evaluator.updateRttReport(new PingRttReport(1500));
            evaluator.updateRttReport(new HttpRttReport(9000, 150, 3000));
        }
        NetQualityReport bad = evaluate();
        assertEquals(NetQualityType.BAD, bad.netQuality);
        assertTrue(bad.delayScore < 50);
        assertEquals(bad.delayScore, evaluator.getNetDelayScore());
        assertEquals(0, evaluator.getLocalCongestionScore());
    }
}
