/*
 * Lazy singleton that routes payments to an IPay plugin from PluginFactory (type code 2). It also
 * acts as the OnPay callback that OrderTask uses once an order exists. pay chooses between a
 * simulated test dialog when no plugin is loaded, a direct plugin call on the "solnevio" channel,
 * and an order-fetching task otherwise. init must run before pay for either real route to be
 * reached.
 */
package com.solnevio.rhsdk.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.PayParams;
import com.solnevio.rhsdk.interfaces.IPay;
import com.solnevio.rhsdk.interfaces.OnPay;
import com.solnevio.rhsdk.tasks.OrderTask;
import com.solnevio.rhsdk.tasks.SimulationPayTask;
import com.solnevio.rhsdk.utils.PluginFactory;
import com.solnevio.rhsdk.utils.RHLogger;

public class PayPlugin implements OnPay {
    private static PayPlugin instance = null;
    private IPay payPlugin;

    private PayPlugin() {
    }

    public static PayPlugin getInstance() {
        if (instance == null) {
            instance = new PayPlugin();
        }
        return instance;
    }

    public void init() {
        this.payPlugin = (IPay) PluginFactory.getInstance().initPlugin(2);
    }

    /**
     * Returns false while no plugin is loaded. Otherwise it logs the name and asks the plugin.
     */
    public boolean isSupport(String methodName) {
        if (this.payPlugin == null) {
            return false;
        }
        RHLogger.getInstance().i("RHPay method %s:" + methodName);
        return this.payPlugin.isSupportMethod(methodName);
    }

    /**
     * A null payment is ignored. There are three routes. With no plugin, a test dialog is shown.
     * On the "solnevio" channel, the CP order ID is used as the order ID and payment goes straight
     * to the plugin. On any other channel, OrderTask first obtains an order and then calls back
     * into onPay.
     */
    public void pay(PayParams data) {
        if (data == null) {
            return;
        }
        if (this.payPlugin == null) {
            simulationPay(data);
        } else if ("solnevio".equals(RHSDK.getInstance().getCurrentChannelName())) {
            // On this channel no order is requested first, so the CP order ID is copied into the
            // order ID before the plugin sees the params.
            data.setOrderID(data.getCpOrderID());
            onPay(data);
        } else {
            // A fresh task is made for each payment. Setting this object as its OnPay lets the
            // task hand the params back to onPay after its own work.
            OrderTask task = new OrderTask();
            task.setOnPays(this);
            task.execute(data);
        }
    }

    /**
     * Reached only when payPlugin is null. It logs every field, then lets a tester pick an
     * outcome.
     */
    private void simulationPay(final PayParams data) {
        RHLogger.getInstance().t("pay方法被CP调用,请检查传入参数是否有误");
        RHLogger.getInstance().t("****YHPayParams Print Begin****");
        RHLogger.getInstance().t("productId=" + data.getProductId());
        RHLogger.getInstance().t("productName=" + data.getProductName());
        RHLogger.getInstance().t("productDesc=" + data.getProductDesc());
        RHLogger.getInstance().t("price=" + data.getPrice());
        RHLogger.getInstance().t("serverId=" + data.getServerId());
        RHLogger.getInstance().t("serverName=" + data.getServerName());
        RHLogger.getInstance().t("roleId=" + data.getRoleId());
        RHLogger.getInstance().t("roleName=" + data.getRoleName());
        RHLogger.getInstance().t("roleLevel=" + data.getRoleLevel());
        RHLogger.getInstance().t("vip=" + data.getVip());
        RHLogger.getInstance().t("cpOrderID=" + data.getCpOrderID());
        RHLogger.getInstance().t("orderID=" + data.getOrderID());
        RHLogger.getInstance().t("channelOrder=" + data.getChannelOrder());
        RHLogger.getInstance().t("****YHPayParams Print End****");
        RHLogger.getInstance().t("-----------模拟user pay()-----------");
        // AlertDialog needs the UI thread and a context that can host a window, so RHSDK's context
        // must be able to show one when pay is called.
        AlertDialog.Builder builder = new AlertDialog.Builder(RHSDK.getInstance().getContext());
        builder.setTitle("支付功能验证");
        builder.setMessage(data.info());
        // Cancelable with no cancel listener, so dismissing by back or by touching outside reports
        // neither success nor failure.
        builder.setCancelable(true);
        builder.setPositiveButton("成功", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Success runs SimulationPayTask on the same params. The dialog is closed by the
                // default button behaviour.
                new SimulationPayTask().execute(data);
            }
        });
        builder.setNeutralButton("失败", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Failure sends result code 11 with a message through the SDK result callback
                // before closing the dialog.
                RHSDK.getInstance().onResult(11, "支付失败");
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onPay(PayParams data) {
        this.payPlugin.pay(data);
    }
}
