/*
 * Smooths int or long series in place, with nSize giving how many leading entries are processed.
 * smoothInts and smoothLongs apply a rounded trailing moving average. blendLongs applies an
 * exponential blend, and movingAverage starts with a running average before switching to one.
 */
package obnonia.qlmobile.tools;

public final class Smoother {
	// moving average over MaxMA points computed from the tail; the head gets a running average
	public static final void smoothInts(int []data,int nSize,int MaxMA)
	{
		
		int Count;
		int MA_Period=MaxMA/2;
		if(nSize<2||MaxMA<2)
		return;
		if(MaxMA<nSize)
		{
			Count=nSize-1;
			long MA_Sum=0;
			int Pos=Count;
			for(Pos=Count;Pos>=Count-MaxMA+1;Pos--)
			{
				MA_Sum+=data[Pos];
			}
			Pos=Count;
			// Walking back from the end means each window reads only unchanged earlier values.
			// kmin keeps the original value for the slide, and data[nSize-(nSize-Pos)-MaxMA] is
			// data[Pos-MaxMA]. With MaxMA 3, [1,2,3,4,5] becomes [1,2,2,3,4].
			for(Pos=Count;Pos>=MaxMA;Pos--)
			{
				int kmin=data[Pos];
				data[Pos]=(int)((MA_Period+MA_Sum)/MaxMA);
				MA_Sum=MA_Sum-kmin+data[nSize-(nSize-Pos)-MaxMA];
			}
		
		}
		 long MA_Sum=0;
		 int maxCount=Math.min(nSize, MaxMA);
		 for(int i=0;i<maxCount;i++){
			 
			 MA_Sum+=data[i];
			 data[i]=(int)((((i+1)/2)+MA_Sum)/(i+1));
		 }
		
	}
	public static void smoothLongs(long []data,int nSize,int MaxMA)
	{
		
		int Count;
		int MA_Period=MaxMA/2;
		if(nSize<2||MaxMA<2)
		return;
		if(MaxMA<nSize)
		{
			Count=nSize-1;
			long MA_Sum=0;
			int Pos=Count;
			for(Pos=Count;Pos>=Count-MaxMA+1;Pos--)
			{
				MA_Sum+=data[Pos];
			}
			Pos=Count;
			// This is the same backward window walk as in smoothInts, without the int cast.
			for(Pos=Count;Pos>=MaxMA;Pos--)
			{
				long kmin=data[Pos];
				data[Pos]=(MA_Period+MA_Sum)/MaxMA;
				MA_Sum=MA_Sum-kmin+data[nSize-(nSize-Pos)-MaxMA];
			}
		
		}
		 long MA_Sum=0;
		 int maxCount=Math.min(nSize, MaxMA);
		 for(int i=0;i<maxCount;i++){
			 
			 MA_Sum+=data[i];
			 data[i]=(((i+1)/2)+MA_Sum)/(i+1);
		 }
		
	}
	
	
	public static void blendLongs(long []data,int nSize,int dd,int MaxMA)
	{
		
		if(MaxMA>=dd)
			return;
		
		
		long MA_Sum=data[0];
		for (int i = 1; i < nSize; i++) {
			// Each output is the previous output weighted (dd-MaxMA)/dd plus the input weighted
			// MaxMA/dd, rounded; with dd 4 and MaxMA 1, [8,0] becomes [8,6].
			MA_Sum = (MA_Sum*(dd-MaxMA) + data[i]*MaxMA+dd/2)/dd;
			data[i] = MA_Sum;
		}
		
	}
	
	public static void movingAverage(int []data,int nSize,int span){
		
		if(span<1)
			return;
		
		int bound = Math.min(span, nSize);
		long MA_Sum = data[0];
		for(int i=1;i<bound;i++){
			
			MA_Sum+=data[i];
			data[i]=(int)((((i+1)/2)+MA_Sum)/(i+1));
		}
		
		//继续,执行计算
		long t1=span*2000;
		long t2=span*1000;
		MA_Sum*=1000;
		
		for(int i=span;i<nSize;i++){
			
			// Scaled by 1000, this is an exponential average with weight 2/(span+1): span 3 turns
			// [3,3,3,9] into [3,3,3,6].
			MA_Sum=(span-1)*MA_Sum+t1*data[i];
			MA_Sum/=span+1;
			
			data[i]=(int)(MA_Sum/t2);
			
		}
		
		
	}
	
}
