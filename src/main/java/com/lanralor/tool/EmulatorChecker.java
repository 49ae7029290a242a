/*
 * Decides whether the app is running on an x86 device by running the shell command getprop and
 * looking for "x86" in the output. Checks run in order: the ro.product.cpu.abi value, then a scan
 * of the full property listing, then ro.arch, then ro.dalvik.vm.isa.arm. The first check that
 * finds x86 ends the chain. Each check starts its own process through Runtime.exec. The verdict is
 * logged before it is returned.
 */
package com.lanralor.tool;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EmulatorChecker {
    /**
     * Log tag shared by every log call in this class.
     */
    private static String TAG = "EmulatorChecker";

    /**
     * 通过读取系统属性 判断当前环境是否为模拟器
     * @return result
     */
    public static boolean isEmulator() {
        // execCommand returns only the first output line, so "x86_64".contains("x86") is true
        // while "arm64-v8a" is false.
        String result = execCommand("getprop ro.product.cpu.abi");
        boolean bResult = false;
        if(result.contains("x86")){
            bResult = true;
        }
        else if (checkX86FromSystemProp()) {
            bResult = true;
        } else{
            // The two remaining properties use the same substring test as the first check, so any
            // value containing "x86" counts.
            result = execCommand("getprop ro.arch");
            if (result.contains("x86")) {
                bResult = true;
            }else{
                result = execCommand("getprop ro.dalvik.vm.isa.arm");
                if(result.contains("x86")){
                    bResult = true;
                }
            }
        }
        Log.e(TAG,"是否是模拟器："+bResult);
        return bResult;
    }

    /**
     * 通过getprop 获取CPU信息 判断当前环境是否为模拟器
     * @return result
     */
    private static boolean checkX86FromSystemProp() {
        Process process;
        try {
            process = Runtime.getRuntime().exec("getprop");
            InputStream inputStream = process.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // The loop stops at the first empty line or at end of stream, because readLine returns
            // null there and TextUtils.isEmpty treats null as empty.
            while (!TextUtils.isEmpty(line = bufferedReader.readLine())) {
                // The match is on the whole line, so "[ro.product.cpu.abi]: [x86_64]" does not
                // match here.
                if (line.equals("[ro.product.cpu.abi]: [x86]")) {
                    Log.e(TAG,"checkX86FromSystemProp true");
                    // destroy also closes the process's streams.
                    process.destroy();
                    return true;
                }
            }
            bufferedReader.close();
            inputStream.close();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 执行命令获取CPU信息
     * @param command 要执行的命令
     * @return result
     */
    private static String execCommand(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            InputStream inputStream = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            // Only the first line of output is read, and the rest of the process output is
            // discarded.
            String result = reader.readLine();
            Log.e(TAG,command+":" +result);
            reader.close();
            inputStream.close();
            process.destroy();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed command yields "", so the caller's contains("x86") test is false for it.
        return "";
    }
}
