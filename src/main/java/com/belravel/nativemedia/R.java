package com.belravel.nativemedia;

public final class R
{
	public static final class string
	{
		public static final int	app_name							=	0x7f1202b7;
	}
	public static final class drawable
	{
		public static final int	ycxrm_ic_launcher					=	0x7f080788;
	}
	public static final class style
	{
		public static final int	AppBaseTheme						=	0x7f13000b;
		public static final int	AppTheme							= 	0x7f13000c;
	}
}
