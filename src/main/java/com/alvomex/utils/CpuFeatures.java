/*
 * Both methods read Build's ABI list. They fall back to the single CPU_ABI value when the list is
 * null, or empty for getCpuFamily, or holds no match for isArmCpuSupported.
 */
package com.alvomex.utils;

import android.os.Build;

/**
 * The CPU family and features of the device, with the family numbers of the NDK's cpu-features
 * (1 ARM, 2 x86, 3 MIPS, 4 ARM64, 5 x86_64), read from the ABIs the device supports.
 */
public final class CpuFeatures
{
	public static final int CPU_FAMILY_UNKNOWN = 0;
	public static final int CPU_FAMILY_ARM = 1;
	public static final int CPU_FAMILY_X86 = 2;
	public static final int CPU_FAMILY_MIPS = 3;
	public static final int CPU_FAMILY_ARM64 = 4;
	public static final int CPU_FAMILY_X86_64 = 5;
	
	private CpuFeatures()
	{
	}
	
	/**
	 * The family of the device's primary ABI.
	 */
	public static int getCpuFamily()
	{
		String[] abis = Build.SUPPORTED_ABIS;
		// Only the first, preferred ABI counts. For example, a device listing arm64-v8a then
		// armeabi-v7a is ARM64.
		String abi = abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
		if(abi == null)
		{
			return CPU_FAMILY_UNKNOWN;
		}
		if(abi.startsWith("arm64"))
		{
			return CPU_FAMILY_ARM64;
		}
		if(abi.startsWith("armeabi"))
		{
			return CPU_FAMILY_ARM;
		}
		// Exact matches keep x86 and x86_64 apart, since "x86_64" also starts with "x86".
		if(abi.equals("x86_64"))
		{
			return CPU_FAMILY_X86_64;
		}
		if(abi.equals("x86"))
		{
			return CPU_FAMILY_X86;
		}
		if(abi.startsWith("mips"))
		{
			return CPU_FAMILY_MIPS;
		}
		return CPU_FAMILY_UNKNOWN;
	}
	
	/**
	 * True when a 32-bit ARM device runs the ARMv7 instruction set that the app's libraries are
	 * built for (plain "armeabi" devices are ARMv5/v6).
	 */
	public static boolean isArmCpuSupported()
	{
		String[] abis = Build.SUPPORTED_ABIS;
		if(abis != null)
		{
			for(String abi : abis)
			{
				// A device listing arm64-v8a also passes, so 64-bit ARM counts as supported.
				if("armeabi-v7a".equals(abi) || "arm64-v8a".equals(abi))
				{
					return true;
				}
			}
		}
		// Reached when the list is null or has neither ABI; a plain "armeabi" value gives false.
		return "armeabi-v7a".equals(Build.CPU_ABI);
	}
}
