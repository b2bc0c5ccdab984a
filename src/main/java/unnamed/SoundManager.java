/*
 * Plays sound effects and background music through the MIDP media API using static state only.
 * init builds one player per effect file once; playSfx restarts an effect player and counts it as
 * active until its end-of-media event, while playMusic keeps one looping MIDI player and recreates
 * it only when the track id changes. The volume setters clamp to 0–100 and switch effects or music
 * on and off, so effects stay silent and music stays off until a positive volume is set. Most
 * media errors are caught and ignored.
 */
package unnamed;

import game.CGame;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {
	private static boolean soundOn=false;
    public static boolean musicOn=false;
	private static byte sfxVolume=0;
    public static byte musicVolume=30;
	private static SoundManager instance=null;
    private static VolumeControl sfxControl=null;
	private static VolumeControl musicControl=null;
	/**
	 * Loaded from /bin/sound/ in this order; playSfx ids index this list.
	 */
	private static final String[] SFX_FILES={"a1.wav","a2.wav","a3.wav","a4.wav","ac.wav","am.wav","hurt.wav","skill.wav","sprint.wav","levup.wav","dialog.wav"};
	private static Player[] sfxPlayers=null;
    /**
     * Effects started with the listener whose end event has not arrived yet.
     */
    private static byte activeCount=0;
    private static byte errorCount=0;
    private static Player musicPlayer=null;
    private static int currentMusicId=-1;
	private static final String[][] MIME_TYPES={{"mid","audio/midi"},{"amr","audio/amr"},{"wav","audio/x-wav"}};
	
	/**
	 * Returns a realized and prefetched player, or null when the player cannot be created.
	 */
	private static Player createPlayer(String resourcePath){
        Player player=null;
		InputStream stream=GraphicsUtil.openResource(resourcePath);
    	try{
            int i=MIME_TYPES.length;
            String mimeType;
            while(true){
            	--i;
            	if(i<0){
            		mimeType=null;
            		break;
            	}
            	if(resourcePath.endsWith(MIME_TYPES[i][0])){
            		mimeType=MIME_TYPES[i][1];
            		break;
            	}
            }
            player=Manager.createPlayer(stream,mimeType);
            player.realize();
            player.prefetch();
            stream.close();
    	}catch(Exception e){
    	    // A player that was made keeps its stream, since a later start reads it again.
    	    if(player==null){
    	        try{stream.close();}catch(Exception e1){}
    	    }
    	}

	    return player;
	}
	
	public static final void init(){
		instance=new SoundManager();
        // Effect players are built once even if init runs again; a file that fails leaves null,
        // and playing it ends in the catch.
        if(sfxPlayers==null){
        	sfxPlayers=new Player[SFX_FILES.length];
        	for(int i=0;i<sfxPlayers.length;i++){
        		sfxPlayers[i]=createPlayer(new StringBuffer().append("/bin/sound/").append(SFX_FILES[i]).toString());
        	}
        }
	}
    
	public static void playSfx(byte soundId){
		
    	try{
            // At most two listened effects may be active. Every refused call, including those made
            // with sound off, is counted, and after six refusals both counters reset, so a count
            // left high by a missing end event cannot block effects for good.
            if(soundOn&&activeCount<=1){
                startPlayer(sfxPlayers[soundId],instance,1);
                sfxControl=null;
                sfxControl=(VolumeControl)sfxPlayers[soundId].getControl("VolumeControl");
                sfxControl.setLevel((int)sfxVolume);
            }else{
                ++errorCount;
                if(errorCount>5){
                    errorCount=0;
                    activeCount=0;
                }
            }
    	}catch (Error|Exception e) {

		}
	}
    
	public static void playMusic(int musicId){
    	try{
            if (musicOn){
                // stopMusicPlayer clears musicOn, so it is set again before "<id>.mid" is loaded.
                if(musicId!=currentMusicId){
                	stopMusicPlayer();
                	musicOn=true;
                	musicPlayer=createPlayer(new StringBuffer().append("/bin/sound/").append(musicId).append(".mid").toString());
                }
                currentMusicId=musicId;
                // Loop count -1 repeats without end and no listener is attached, so music never
                // changes activeCount.
                startPlayer(musicPlayer,null,-1);
                musicControl=null;
                musicControl=(VolumeControl)musicPlayer.getControl("VolumeControl");
                musicControl.setMute(false);
                musicControl.setLevel((int)musicVolume);
            }
    	}catch (Error|Exception e) {

		}
	}
    
	/**
	 * 200 and 300 are the Player REALIZED and PREFETCHED states: the player is rewound and
	 * started, and an effect adds its listener and one count. 400 is STARTED, and media time is in
	 * microseconds, so a playing sound past 50 µs is rewound instead of started again. Other
	 * states do nothing.
	 */
	private static void startPlayer(Player player,PlayerListener listener,int loopCount){
        try{
            switch(player.getState()){
                case 200:
                case 300:
                	if(listener!=null){
                		player.addPlayerListener(listener);
                		activeCount++;
                	}
                	player.setLoopCount(loopCount);
                	player.setMediaTime(0L);
                	player.start();
                	break;
                case 400: 
                	if(player.getMediaTime()>50L){
                        player.setMediaTime(0L);
                	}
            }
        }catch (Error|Exception e) {

		}
	}
	
	/**
	 * Stops without closing, so resumeMusic reuses the same player, and since startPlayer rewinds,
	 * the track restarts from the beginning.
	 */
	public static void stopMusic(){
		if(musicOn){
			try{
			    musicPlayer.stop();
			}catch(Exception e){
			    e.printStackTrace();
			}
		}
	}
	
	/**
	 * Zero or less disables effects; values above 100 become 100.
	 */
	public static void setSfxVolume(byte sfxVolume){
		if(sfxVolume<=0){
			SoundManager.sfxVolume=0;
			soundOn=false;
		}else{
			SoundManager.sfxVolume=sfxVolume>100?100:sfxVolume;
			soundOn=true;
		}
	}
	
	public static void resumeMusic(){
		if(musicOn){
			try{
			    SoundManager.playMusic((int)CGame.musicId);
			}catch(Exception e){
			    e.printStackTrace();
			}
		}
	}
	
	/**
	 * Zero or less closes the music player; a positive volume turns music back on with
	 * CGame.musicId.
	 */
	public static void setMusicVolume(byte musicVolume){
		if(musicVolume<=0){
			SoundManager.musicVolume=0;
			if(musicOn){
				SoundManager.stopMusicPlayer();
			}
		}else{
			SoundManager.musicVolume=musicVolume>100?100:musicVolume;
			if(!musicOn){
				musicOn=true;
				SoundManager.playMusic((int)CGame.musicId);
			}
			// musicControl is set only by a successful playMusic; without it only the volume is kept.
			if(musicControl!=null){
				musicControl.setLevel((int)SoundManager.musicVolume);
			}
		}
	}
	
	/**
	 * Resetting currentMusicId makes the next playMusic load a new player.
	 */
	private static void stopMusicPlayer(){
		musicOn=false;
        if(musicPlayer!=null){
        	Player player=musicPlayer;
        	try {
				player.stop();
			} catch (Exception e) {

			}
        	player.close();
        	musicPlayer=null;
        	currentMusicId=-1;
        }
	}

	@Override
	public void playerUpdate(Player player, String playerState, Object data) {
		// Only endOfMedia undoes what startPlayer added for an effect: one count less and the
		// listener removed.
		if(!playerState.equals("started")){
			if(playerState.equals("endOfMedia")){
	            activeCount--;
				player.removePlayerListener(instance);
			}
		}
	}

	// CGame's names for the members above
	public static void stop(){
		stopMusic();
	}

	public static void resume(){
		resumeMusic();
	}

	public static void playSound(byte soundId){
		playSfx(soundId);
	}

	public static void setSoundVolume(byte sfxVolume){
		setSfxVolume(sfxVolume);
	}

}
