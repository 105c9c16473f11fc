/*
 * Game-level helpers built on the Utilities preferences, the user database and app resources. A
 * static context set through SetContext is used to load drawables, localized strings and the
 * stored user. The code maps categories to localized labels, fixed English names and images, and
 * maps avatar drawable ids to avatar name strings and back. The stored role, a long preference,
 * sets the round timer and the win thresholds, while the stored user's win count sets the rating.
 * It also serializes maps to bytes and back, picks a random letter and derives a shared key from
 * two user names.
 */
package com.dranenia.countrycity.Utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.dranenia.countrycity.R;
import com.dranenia.countrycity.database.UserDBHelper;

import greendao.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Random;

public class UtilitiesGame 
{
	    /**
	     * Context for every resource and database lookup here; SetContext must be called before
	     * any method that uses it.
	     */
	    private static Context m_context;
	
		public  static final String CC_OTHER_USER_DETAILS 		= "CC_OTHER_USER_DETAILS";
		public  static final String CC_OTHER_USER_RESULTS 		= "CC_OTHER_USER_RESULTS";
		public  static final String CC_LATTER_CHOSEN					    = "CC_LATTER_CHOSEN";
		public  static final int    NUMBER_OF_CATEGORIES  		= 8;
		
		public	static final int    ENCOURAGEMENT_MESSAGE_BETTER_NEXT_TIME_THRESHOLD   =  2;
		public  static final int	ENCOURAGEMENT_MESSAGE_NOT_BAD_THRESHOLD			   =  4;
		public  static final int	ENCOURAGEMENT_MESSAGE_VERY_NICE_THRESHOLD		   =  6;
		public  static final int	ENCOURAGEMENT_MESSAGE_PLAY_LIKE_PRO_THRESHOLD	   =  8;
		public  static final int	ENCOURAGEMENT_MESSAGE_PERFECT_THRESHOLD			   =  9;
		
		/* Users Roles */
		public  static final long  ROLE_ANY							= 0;
		/**
		 * Roles are compared by equality in MaxTimeForRole and
		 * GetAvatarProgressBarMaxScoreForRole, so a value not listed there falls back to the
		 * beginner settings.
		 */
		public  static final long  ROLE_BEGINNER					= 1;
		public  static final long  ROLE_PROFESSIONAL				= 2;
		public  static final long  ROLE_EXPERT					    = 4;
		
		/* Constants */
		private static 		 final int    expert_max_time	= 30;
		/**
		 * Maximum game time per role; higher roles get less time.
		 */
		private static 		 final int    professional_max_time		= 45;
		private static 		 final int    beginner_max_time = 60;
		
		/* Avatars  */
		public	static final String  WOMAN_BLOND_HAIR_GREEN_SHIRT 		   = "WOMAN_BLOND_HAIR_GREEN_SHIRT";
		public  static final String  WOMAN_BROWN_HAIR_BLUE_SHIRT 		   = "WOMAN_BROWN_HAIR_BLUE_SHIRT";
		public  static final String  WOMAN_BROWN_HAIR_PINK_SHIRT 		   = "WOMAN_BROWN_HAIR_PINK_SHIRT";
		public  static final String  WOMAN_GLASSES_BROWN_HAIR			   = "WOMAN_GLASSES_BROWN_HAIR";
		public  static final String  MAN_BEARD						       = "MAN_BEARD";
		public  static final String	 MAN_BEARD_GLASSES_LONG_HAIR 		   = "MAN_BEARD_GLASSES_LONG_HAIR";
		public  static final String	 MAN_SUN_GLASSES_BROWN_HAIR 		   = "MAN_SUN_GLASSES_BROWN_HAIR";
		public  static final String	 BOY_BLOND_HAIR 						   = "BOY_BLOND_HAIR";
		
	  private static final String USER_NAME = "user_name";
	
	 /**
	  * Each mapping below handles values by explicit case, so a new value needs new cases in
	  * StringForCategory, CategoryForString, GetCategoryString and, for an image,
	  * GetImageForCategory.
	  */
	 public enum Categories 
	 {  
	        country, city, girl, boy, animal, language, color, occupation, 
	        sport, emotion, film  
	 }  
	        
	 public static void SetContext(Context context)
     {
        m_context = context;
     }
	    
	 /**
	  * One third of the role's maximum time with integer division: 20 for a beginner (60/3), 15
	  * for a professional, 10 for an expert.
	  */
	 public static int GetTimeTillGameBegin()
	 {
		 return (GetGameMaxTime() / 3);
	 }
	 
	 /**
	  * Reads the stored role on each call, so a SetRole applies to the next game.
	  */
	 public static int GetGameMaxTime()
	 {
		 return MaxTimeForRole(GetRole());
	 }

	 
	 /**
	  * Stores the drawable resource id itself as an int under "avatar"; it must be read back with
	  * the int getter.
	  */
	 public static void SavePlayerAvatarID(int avatarID)
	 {
		 Utilities.SavePreferences("avatar", avatarID);
	 }
	 
	 /**
	  * Returns null when no avatar id has been saved, which the -1 fallback marks.
	  */
	 public static Drawable GetPlayerAvatar()
	 {

		 Drawable avatar = null;
		 int avatarID = Utilities.GetPreference("avatar", -1);
		 
		 if (avatarID != -1)
		 {
			 avatar = ContextCompat.getDrawable(m_context, avatarID);
		 }
		 
		 return avatar;
	 }

	 /**
	  * Only the four male drawables return true; an unset avatar (-1) and every other id return
	  * false.
	  */
	 public static boolean IsAvatarMale()
	 {
		 boolean isAvatarMale = false;
		 int avatarID = Utilities.GetPreference("avatar", -1);
		 
		 switch (avatarID)
		 {
		 	case R.drawable.boy_blond_hair:
			case R.drawable.man_beard:
			case R.drawable.man_beard_glasses_long_hair:
			case R.drawable.man_sun_glasses_bbrown_hair:
		 		isAvatarMale = true;
		 			break;
		 }
		 
		 return isAvatarMale;
	 }
	 
	 /**
	  * Unlike GetPlayerAvatar, there is no -1 check here, so the caller must pass a valid drawable
	  * id.
	  */
	 public static Drawable GetPlayerAvatarForID(int avatarID)
	 {
		 return ContextCompat.getDrawable(m_context, avatarID);
	 }
	 
	 /**
	  * Same test as IsAvatarMale, but on the given id instead of the stored one.
	  */
	 public static boolean IsAvatarMaleForID(int avatarID)
	 {
		 boolean isAvatarMale = false;
		 
		 switch (avatarID)
		 {
		 	case R.drawable.boy_blond_hair:
			case R.drawable.man_beard:
			case R.drawable.man_beard_glasses_long_hair:
			case R.drawable.man_sun_glasses_bbrown_hair:
		 		isAvatarMale = true;
		 			break;
		 }
		 
		 return isAvatarMale;
	 }
	 
	 /**
	  * Returns -1 when no avatar has been saved.
	  */
	 public static int GetPlayerAvatarID()
	 {
		 return Utilities.GetPreference("avatar", -1);
	 }
	 
	 /**
	  * Only eight categories have a case here; color, sport and emotion fall through and return
	  * null.
	  */
	 public static Drawable GetImageForCategory(Categories category)
	 {
		 Drawable image = null;
		 switch (category)
		 {
	        case country:
	        	image = ContextCompat.getDrawable(m_context, R.mipmap.country_big);
	        	break;
	        case city:
	        	image = ContextCompat.getDrawable(m_context, R.mipmap.city_big);
	        	break;
	        case girl:
	        	image = ContextCompat.getDrawable(m_context, R.mipmap.girl_big);
	        	break;
	        case boy:
	        	image = ContextCompat.getDrawable(m_context, R.mipmap.boy_big);
	        	break;
	        case animal:
	        	image = ContextCompat.getDrawable(m_context, R.mipmap.animal_big);
	        	break;
	        case language:
	        	image = ContextCompat.getDrawable(m_context, R.mipmap.language_big);
	        	break;
	        case occupation:
	        	image = ContextCompat.getDrawable(m_context, R.mipmap.occupation_big);
	        	break;
	        case film:
	        	image = ContextCompat.getDrawable(m_context, R.mipmap.film_big);
	        	break;        	
		 }
		 
		 return image;
	 }
	 
	 
	 /**
	  * Resolves the label through CategoryForString, so an unrecognized label yields the country
	  * image.
	  */
	 public static Drawable GetImageForCategory(String category)
	 {
		 return GetImageForCategory(CategoryForString(category));
	 }

	 
	 /**
	  * Returns the localized label from resources; these are the labels CategoryForString matches
	  * against.
	  */
	 public static String StringForCategory(Categories category)
	 {
		 String categoryString = "";
		 
		 switch (category)
		 {
	        case country:
	        	categoryString = m_context.getString(R.string.country);
	        		break;
	        case city:
	        	categoryString = m_context.getString(R.string.city);
	        		break;
	        case girl:
	        	categoryString = m_context.getString(R.string.girl);
	        		break;
	        case boy:
	        	categoryString = m_context.getString(R.string.boy);
	        		break;
	        case animal:
	        	categoryString = m_context.getString(R.string.animal);
	        		break;
	        case language:
	        	categoryString = m_context.getString(R.string.language);
	        		break;
	        case color:
	        	categoryString = m_context.getString(R.string.color);
	        		break;
	        case occupation:
	        	categoryString = m_context.getString(R.string.occupation);
	        		break;
	        case sport:
	        	categoryString = m_context.getString(R.string.sport);
	        		break;
	        case emotion:
	        	categoryString = m_context.getString(R.string.emotion);
	        		break;
	        case film:
	        	categoryString = m_context.getString(R.string.film);
	        		break;        	
		 }
		 
		 return categoryString;
	 }
	 
	 
	 /**
	  * Compares case-insensitively against each localized label in turn; a string that matches
	  * none yields country, and str must not be null.
	  */
	 public static Categories CategoryForString(String str)
	 {
		 Categories category = Categories.country;
		 
		 if (str.equalsIgnoreCase(m_context.getString(R.string.country)))
		 {
	        category = Categories.country;
		 }
		 else if (str.equalsIgnoreCase(m_context.getString(R.string.city)))
		 {
	        category = Categories.city;
		 }
		 else if (str.equalsIgnoreCase(m_context.getString(R.string.girl)))
		 {
			category = Categories.girl;
		 }
		 else if (str.equalsIgnoreCase(m_context.getString(R.string.boy)))
		 {
			category = Categories.boy;
		 }
		 else if (str.equalsIgnoreCase(m_context.getString(R.string.animal)))
		 {
			category = Categories.animal;
		 }
		 else if (str.equalsIgnoreCase(m_context.getString(R.string.language)))
		 {
			category = Categories.language;
		 }
		 else if (str.equalsIgnoreCase(m_context.getString(R.string.color)))
		 {
			category = Categories.color;
		 }
		 else if (str.equalsIgnoreCase(m_context.getString(R.string.emotion)))
		 {
			category = Categories.emotion;
		 }
		 else if (str.equalsIgnoreCase(m_context.getString(R.string.film)))
		 {
			category = Categories.film;
		 }
		 else if (str.equalsIgnoreCase(m_context.getString(R.string.occupation)))
		 {
			category = Categories.occupation;
		 }
		 else if (str.equalsIgnoreCase(m_context.getString(R.string.sport)))
		 {
			category = Categories.sport;
		 }
		 
		 return category;
	 }
	 
	 
	 /**
	  * A first run is detected by the absence of a stored user row, not by a preference flag.
	  */
	 public static boolean IsFirstRun() 
	 {
	    User user = UserDBHelper.getUser(m_context);
	    
	    if (user == null)
	    	return true;
	    else
	    	return false;
	 }
	 
	 
	 /**
	  * The preference is written even when no user exists, while the database name changes only
	  * for an existing user, so GetPlayerNickName and GetUserName can return different values.
	  */
	 public static void SavePlayerNickName(String nickName)
	 {
		 Utilities.SavePreferences("nickname", nickName);
		 
		 User user = UserDBHelper.getUser(m_context);
		 
		 if (user == null)
			 return;
		 
		 user.setName(nickName);
		 UserDBHelper.Update(m_context, user);
	 }
	 

	 /**
	  * Returns the empty string when no user is stored.
	  */
	 public static String GetUserName()
	 {
		 User user = UserDBHelper.getUser(m_context);
		 
		 if (user == null)
			 return "";
		 
		 return user.getName();
	 }
	 
	 public static String GetPlayerNickName()
	 {	 
		 return Utilities.GetPreference("nickname");
	 }
	
	 /**
	  * Uses Java serialization for the whole map, so every value must be Serializable; on an I/O
	  * error the stack trace is printed and whatever bytes were written so far, possibly none, are
	  * returned.
	  */
	 public static byte[] FromMapToByteArray(Map<String, Object> map)
    {
    	ByteArrayOutputStream b = new ByteArrayOutputStream();
    	ObjectOutputStream out = null;
    	try 
    	{
    		out = new ObjectOutputStream(b);
    	} 
    	catch (IOException e) 
    	{
    		e.printStackTrace();
    	}
    	if(out!=null)
    		try 
    		{
    			out.writeObject(map);
    		} 
    		catch (IOException e) 
    		{
    			e.printStackTrace();
    		}
    	byte[] bytes = b.toByteArray();
    	return bytes;
    } 
    
    /**
     * Reverses FromMapToByteArray; returns null if the stream header or the object cannot be read,
     * or if the object's class is not found. The key and value types are not checked by the cast.
     */
    @SuppressWarnings("unchecked")
	public static Map<String, Object> FromByteArrayToMap(byte[] b)
    {
    	ByteArrayInputStream byteStream = new ByteArrayInputStream(b);
    	ObjectInputStream inputStream = null;
		try
		{
			inputStream = new ObjectInputStream(byteStream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		Map<String, Object> map = null;
		if (inputStream == null)
			return map;
    	try 
    	{
    		map = (Map<String, Object>) inputStream.readObject();
    	} 
    	catch (IOException e) 
    	{
    		e.printStackTrace();
    	} 
    	catch (ClassNotFoundException e) 
    	{
    		e.printStackTrace();
    	}
    	
    	return map;
    }
	
    /**
     * Gives fixed lowercase English names that do not depend on the device language, unlike
     * StringForCategory.
     */
    public static String GetCategoryString(UtilitiesGame.Categories category)
    {
    	String categoryString = "country";

    	switch (category)
		{
	        case country:
	        	categoryString = "country";
	        		break;
	        case city:
	        	categoryString = "city";
	        		break;
	        case girl:
	        	categoryString = "girl";
	        		break;
	        case boy:
	        	categoryString = "boy";
	        		break;
	        case animal:
	        	categoryString = "animal";
	        		break;
	        case language:
	        	categoryString = "language";
	        		break;
	        case color:
	        	categoryString = "color";
	        		break;
	        case occupation:
	        	categoryString = "occupation";
	        		break;
	        case sport:
	        	categoryString = "sport";
	        		break;
	        case emotion:
	        	categoryString = "emotion";
	        		break;
	        case film:
	        	categoryString = "film";
	        		break;        	
		 }

		return categoryString;
    }
    
	/**
	 * Picks one of the 26 uppercase Latin letters with equal chance, using a new Random on each
	 * call.
	 */
	public static String GenerateRandomLetter()  
	{
		String alphaString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		  
		int length = alphaString.length();
		Random r = new Random();
		char random = alphaString.charAt(r.nextInt(length));
		  
		return String.valueOf(random);
	}
	
	/**
	 * Builds a key that both participants compute the same way in either argument order. Position
	 * by position, the Character.getNumericValue of both characters is summed, and then each
	 * leftover character of the longer name adds its own value; a character with no numeric value
	 * counts as -1. Example: "ab" and "c" give a=10 plus c=12 as "22", then b=11 as "11", so
	 * "2211", and swapping the arguments gives the same key.
	 */
	public static String GenerateSharedKeyForRoomParticipants(String username, String otherUserName)
	{
		String sharedKey = "";
		
		int username_size = username.length();
		int other_user_size = otherUserName.length();
		
		/* Get min size on the two */
		int minSize = Math.min(username_size, other_user_size);
		int maxSize = Math.max(username_size, other_user_size);
		
		int i=0;
		
		/* Sum the numeric values of the two */
		for (i=0;i<minSize;i++)
		{
			Character c1 = username.charAt(i);
			Character c2 = otherUserName.charAt(i);
			
			int value1 = Character.getNumericValue(c1);
			int value2 = Character.getNumericValue(c2);
			
			int numericSum = value1 + value2;

			sharedKey = sharedKey + String.valueOf(numericSum);
		}
		
		/* Fill the last characters */
		if (i<maxSize)
		{
			for (;i<maxSize;i++)
			{
				Character c = null;
				
				if (username.length() == maxSize)
				{
					c = username.charAt(i);
				}
				else
				{
					c = otherUserName.charAt(i);
				}
				
				sharedKey = sharedKey + String.valueOf(Character.getNumericValue(c));
			}
		}
		
		return sharedKey;		
	}
	
	/**
	 * Stored as a long and read back with the long getter in GetRole.
	 */
	public static void SetRole(long role)
	{
		 Utilities.SavePreferences("role", role);
	}
	
	/**
	 * Defaults to beginner when no role has been saved.
	 */
	public static long GetRole()
	{
		 return Utilities.GetPreference("role", ROLE_BEGINNER);
	}
	
	/**
	 * Thresholds come from the progress-bar maximum scores: fewer than 50 wins is beginner, fewer
	 * than 100 is professional, and anything else is expert; for example, 75 wins gives
	 * professional.
	 */
	public static long RoleForNumOfWins(int numOfWins)
	{
		long role = ROLE_BEGINNER;
		
		if (numOfWins < GetAvatarProgressBarMaxScoreForRole(role))
		{
			role = ROLE_BEGINNER;
		}
		else if (numOfWins < GetAvatarProgressBarMaxScoreForRole(ROLE_PROFESSIONAL))
		{
			 role = ROLE_PROFESSIONAL;
		}
		else
		{
			role = ROLE_EXPERT;
		}
		
		return role;
	}
	
	/**
	 * Any role not matched here, including ROLE_ANY, gets the beginner time of 60.
	 */
	private static int MaxTimeForRole(long role)
	{
		int retValue = beginner_max_time;
		
		if (role == ROLE_BEGINNER)
		{
			retValue = beginner_max_time;
		}
		else if (role == ROLE_PROFESSIONAL)
		{
			retValue = professional_max_time;
		}
		else if (role == ROLE_EXPERT)
		{
			retValue = expert_max_time;
		}
		
		return retValue;
	}
	
	/**
	 * The expert maximum score of 150 is the full scale of the rating bar.
	 */
	public static int GetRatingBarMaxScore()
	{
		return GetAvatarProgressBarMaxScoreForRole(ROLE_EXPERT);
	}
	
	/**
	 * Rounds the win count down to the last threshold passed: below 50 gives 0, below 100 gives
	 * 50, below 150 gives 100, and anything higher gives 150; for example, 120 wins gives 100.
	 * With no stored user the rating is 0.
	 */
	public static int GetCurrentRating()
	{
		User user = UserDBHelper.getUser(m_context);
		
		if (user == null)
			return 0;
		
		int numOfWins = user.getTotalWins();
		
		if (numOfWins < GetAvatarProgressBarMaxScoreForRole(ROLE_BEGINNER))
		{
			return 0;
		}
		else if (numOfWins < GetAvatarProgressBarMaxScoreForRole(ROLE_PROFESSIONAL))
		{
			 return GetAvatarProgressBarMaxScoreForRole(ROLE_BEGINNER);
		}
		else if (numOfWins < GetAvatarProgressBarMaxScoreForRole(ROLE_EXPERT))
		{
			return GetAvatarProgressBarMaxScoreForRole(ROLE_PROFESSIONAL);
		}
		
		return GetRatingBarMaxScore();
	}
	
	/**
	 * Matches the avatar name case-insensitively; a null or unknown name falls back to the
	 * woman_blond_hair_green_shirt drawable.
	 */
	public static int FromAvatarStringToID(String avatar)
	{
		int avatarID = R.drawable.woman_blond_hair_green_shirt;
		
		if (avatar != null)
		{
			if (avatar.equalsIgnoreCase(WOMAN_BLOND_HAIR_GREEN_SHIRT))
			{
				avatarID = R.drawable.woman_blond_hair_green_shirt;
			}
			else if (avatar.equalsIgnoreCase(WOMAN_BROWN_HAIR_BLUE_SHIRT))
			{
				avatarID = R.drawable.woman_brown_hair_blue_shirt;
			}
			else if (avatar.equalsIgnoreCase(WOMAN_BROWN_HAIR_PINK_SHIRT))
			{
				 avatarID = R.drawable.woman_brown_hair_pink_shirt;
			}
			else if (avatar.equalsIgnoreCase(WOMAN_GLASSES_BROWN_HAIR))
			{
				 avatarID = R.drawable.woman_glasses_brown_hair;
			}
			else if (avatar.equalsIgnoreCase(MAN_BEARD))
			{
				 avatarID = R.drawable.man_beard;
			}
			else if (avatar.equalsIgnoreCase(MAN_BEARD_GLASSES_LONG_HAIR))
			{
				 avatarID = R.drawable.man_beard_glasses_long_hair;
			}
			else if (avatar.equalsIgnoreCase(MAN_SUN_GLASSES_BROWN_HAIR))
			{
				 avatarID = R.drawable.man_sun_glasses_bbrown_hair;
			}
			else if (avatar.equalsIgnoreCase(BOY_BLOND_HAIR))
			{
				 avatarID = R.drawable.boy_blond_hair;
			}    		
		}
		
		return avatarID;
	}
	
	
	/**
	 * Reverses FromAvatarStringToID; an unknown id maps to WOMAN_BLOND_HAIR_GREEN_SHIRT, so each
	 * listed avatar converts to its id and back to the same name.
	 */
	public static String FromAvatarIDToString(int avatarID)
	{
		String avatar = WOMAN_BLOND_HAIR_GREEN_SHIRT;
		
		switch (avatarID)
		{
			case R.drawable.woman_blond_hair_green_shirt:
				avatar = WOMAN_BLOND_HAIR_GREEN_SHIRT;
					break;
			case R.drawable.woman_brown_hair_blue_shirt:
				avatar = WOMAN_BROWN_HAIR_BLUE_SHIRT;
					break;
			case R.drawable.woman_brown_hair_pink_shirt:
				 avatar = WOMAN_BROWN_HAIR_PINK_SHIRT;
				 	break;
			case R.drawable.woman_glasses_brown_hair:
				 avatar = WOMAN_GLASSES_BROWN_HAIR;
				 	break;
			case R.drawable.man_beard:
				 avatar = MAN_BEARD;
				 	break;
			case R.drawable.man_beard_glasses_long_hair:
				 avatar = MAN_BEARD_GLASSES_LONG_HAIR;
				 	break;
			case R.drawable.man_sun_glasses_bbrown_hair:
				 avatar = MAN_SUN_GLASSES_BROWN_HAIR;
				 	break;
			case R.drawable.boy_blond_hair:
				 avatar = BOY_BLOND_HAIR;
				 	break; 	
		}
		
		return avatar;
	}
	
	
	/**
	 * Beginner gets 50, professional 100 and expert 150; any other role value gets 50.
	 */
	public static int GetAvatarProgressBarMaxScoreForRole(long role)
	{
		int maxScore = 50;
		
		if (role == ROLE_BEGINNER)
		{
			maxScore = 50;
		}
		else if (role == ROLE_PROFESSIONAL)
		{
			maxScore = 100;
		}
		else if (role == ROLE_EXPERT)
		{
			maxScore = 150;
		}
		
		return maxScore;
	}
}
