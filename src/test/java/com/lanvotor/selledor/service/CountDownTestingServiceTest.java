/*
 * Runs CountDownTestingService for a male FSH test whose picture the reader does not have at
 * first. It uses a stored user and device and a ReaderStandIn installed under the device's name
 * and PIN. The await loop hands the reader a picture only after it has taken one photo, then waits
 * for the upload to reach the backend. The same hook runs before and after each test, because the
 * reader link is one per process.
 */
package com.lanvotor.selledor.service;

import android.content.Intent;

import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.entity.vo.DeviceTestModel;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.host.ReaderStandIn;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.process.testing.TestingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The countdown service's side of the reader. */
@RunWith(RobolectricTestRunner.class)
public class CountDownTestingServiceTest {

    /**
     * One method carries both annotations, so no test starts with, or leaves behind, an open
     * reader link.
     */
    @Before
    @After
    public void closeReaderLink() {
        JobSteps.closeReaderLink();
    }

    /** A picture the reader does not have is asked for twice more, then taken again and fetched. */
    @Test
    public void missingPictureIsRetakenAndUploaded() throws Exception {
        BackendStandIn backend = AppStart.backend();
        String token = backend.addAccount("13800000122", "123456");
        BaseApplication.setUser(null);
        User user = new User();
        user.setUsername("13800000122");
        user.setToken(token);
        new UserService(RuntimeEnvironment.getApplication()).createUser(user);
        // The stored device's Bluetooth name and PIN are the ones the reader below is built with.
        JobSteps.storeDevice("D22122", "ADX-22122", "2212");
        ReaderStandIn reader = new ReaderStandIn("ADX-22122", "2212");
        reader.install();
        // The strip barcode matches the model's and the upload path checked below.
        reader.setStrip("91B0101X");
        // a male FSH test photographed a second ago, whose picture the reader never took
        DeviceTestModel model = new DeviceTestModel();
        // The test time is in seconds, two seconds back: at 1,000,000,000,500 ms this gives
        // 999,999,998.
        model.setTestTime((int) (System.currentTimeMillis() / 1000) - 2);
        model.setFromNow(1);
        model.setCount(1);
        model.setBarCode("91B0101X");
        TestingParamVo param = new TestingParamVo();
        param.setTestType(BaseApplication.getTestTypeMap().get("male_fsh"));
        // startManTest returns the plan items for the test, and they ride in the param that the
        // service receives as its "testingParam" extra.
        List<TestPlanResult> plans = new TestingService(RuntimeEnvironment.getApplication())
                .startManTest(param.getTestType(), model, null);
        param.setResultPlans(plans);

        // The service is built straight from that intent and started once, with no activity in
        // between.
        Robolectric.buildService(CountDownTestingService.class,
                new Intent().putExtra("testingParam", param)).create().startCommand(0, 1);
        JobSteps.await(() -> {
            boolean uploaded = backend.lastQuery("upload_test_pic/91B0101X") != null;
            // The picture is set on a poll only after the reader has taken exactly one photo, so
            // the service's first requests find none.
            if (!uploaded && reader.photos().size() == 1) {
                reader.setPicture(new byte[] {1, 2, 3});
            }
            return uploaded;
        });
        // the fetched picture is the retaken one: the reader took no other
        assertNotNull(backend.lastQuery("upload_test_pic/91B0101X"));
        // The uploaded picture came from that single retaken photo: the reader took no other.
        assertEquals(1, reader.photos().size());
    }
}
